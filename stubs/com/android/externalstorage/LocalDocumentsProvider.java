/*
 * Serves the primary external storage folder under document ids "primary:" plus the path below it,
 * answering document and children queries, openFile, and the create and delete calls.
 */
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the device's external-storage documents provider (authority
 * com.android.externalstorage.documents), which these machines lack. It serves the primary
 * external storage folder for real: document ids are "primary:" followed by the path below that
 * folder. It answers what DocumentFile and DocumentsContract send: document and child queries,
 * openFile, and the create and delete calls. Compiled with the tests only; the tests that need it
 * register it.
 */
public class LocalDocumentsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String ROOT_ID = "primary:";
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }

    private static File fileOf(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith(ROOT_ID)) {
            throw new FileNotFoundException("No document " + documentId);
        }
        String path = documentId.substring(ROOT_ID.length());
        return path.isEmpty() ? root() : new File(root(), path);
    }

    private static String idOf(File file) {
        String path = file.getAbsolutePath().substring(root().getAbsolutePath().length());
        return ROOT_ID + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static void addRow(MatrixCursor cursor, File file) {
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, idOf(file))
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                        | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0))
                .add(Document.COLUMN_SIZE, file.length());
    }

    /** Answers a document URI with its row, and a children URI with a row per child. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        try {
            File file = fileOf(DocumentsContract.getDocumentId(uri));
            List<String> path = uri.getPathSegments();
            if ("children".equals(path.get(path.size() - 1))) {
                File[] children = file.listFiles();
                for (File child : children != null ? children : new File[0]) {
                    addRow(cursor, child);
                }
            } else if (file.exists()) {
                addRow(cursor, file);
            }
        } catch (FileNotFoundException e) {
            // an id outside the served folder: no rows
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /** DocumentsContract.createDocument and deleteDocument arrive here, the document's URI in "uri". */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable("uri");
        try {
            File file = fileOf(DocumentsContract.getDocumentId(uri));
            if ("android:createDocument".equals(method)) {
                // An existing file or folder with this name is reused here, whereas the device
                // provider picks a unique name instead.
                File created = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
                boolean ok = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                        ? created.mkdirs() || created.isDirectory()
                        : created.createNewFile() || created.isFile();
                if (!ok) {
                    throw new IOException("Cannot create " + created);
                }
                Bundle out = new Bundle();
                out.putParcelable("uri", DocumentsContract.isTreeUri(uri)
                        ? DocumentsContract.buildDocumentUriUsingTree(uri, idOf(created))
                        : DocumentsContract.buildDocumentUri(AUTHORITY, idOf(created)));
                return out;
            }
            if ("android:deleteDocument".equals(method)) {
                if (!file.delete()) {
                    throw new IOException("Cannot delete " + file);
                }
                return new Bundle();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Only create and delete are handled; other document calls such as rename, copy or move
        // fall through here.
        return super.call(method, arg, extras);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null, unlike DocumentsProvider, whose getType reports the document's MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Documents are created with call()");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Documents are written with openFile()");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Documents are deleted with call()");
    }
}
