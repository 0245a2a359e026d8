/*
 * Handles files on shared storage in two ways: storage-access-framework documents reached from a
 * tree Uri through DocumentFile and DocumentsContract, and plain File paths under the external
 * storage directory. The document helpers find or create children of a tree, resolve a saved
 * reference to a document, and map child names to document ids. The file helpers build paths, list
 * files by name ending, copy bytes and Base64-encode contents. A missing item is reported as null
 * or as an empty map, not as an exception.
 */
package com.brasano.agpressurecalculator.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Base64;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

//Utilities to discover external storage and manage directories.
public final class StorageUtils {

    /**
     * Searches only the direct children of the tree root by display name. Returns null when the
     * tree cannot be opened or no child matches.
     */
    public static DocumentFile findChildDocument(final Context context, final Uri treeUri, final String childName) {
        final DocumentFile documentTree = DocumentFile.fromTreeUri(context, treeUri);

        if (documentTree != null) {
            return documentTree.findFile(childName);
        } else {
            return null;
        }
    }


    public static DocumentFile getOrCreateDocument(final Context context, final Uri dirUri, final String folderName, final String fileName) {
        final DocumentFile document = DocumentFile.fromTreeUri(context, dirUri);

        if (document == null || !document.isDirectory()) {
            return null;
        }

        DocumentFile folder = document;

        // An empty folderName puts the file straight into the tree root. Otherwise an existing
        // child with that name is reused, and the folder is created only when find returns null.
        if (folderName.length() > 0) {
            folder = find(document, folderName);

            if (folder == null) {
                folder = document.createDirectory(folderName);
            }
        }

        // If createDirectory fails, folder stays null and no file is made. Each call creates a new
        // file, since no existing file of that name is looked up first.
        if (folder != null) {

            //empty mimeType
            final DocumentFile newDoc = folder.createFile("", fileName);

            return newDoc;

        }

        return null;
    }

    /**
     * Finds a child document by name; null if the parent is null.
     */
    private static DocumentFile find(DocumentFile file, final String name) {
        if (file != null) {
            file = file.findFile(name);
            return file;
        }

        return null;
    }

    /**
     * Paths are joined by string concatenation, so filePath needs a leading "/". The name is
     * fileName + nameSuffix + extension in that order. The mkdirs result is ignored, and only a File
     * object is returned; nothing is created on disk.
     */
    public static File createExternalFile(final String filePath, final String fileName, final String nameSuffix, final String extension) {

        final File sd = Environment.getExternalStorageDirectory();

        final String externalPath = sd.toString();

        final File fullPath = new File(externalPath + filePath);

        fullPath.mkdirs();

        // For example, filePath "/Reports", fileName "scan", nameSuffix "_1" and extension ".pdf"
        // point at Reports/scan_1.pdf inside the external storage directory.
        final File file = new File(fullPath, fileName + nameSuffix + extension);

        return file;

    }

    /**
     * Gets the file content encoded as a Base64 string.
     *
     * @param file The input file.
     * @return File content in Base64.
     */
    public static String encodeFileBase64(final File file) {
        final String encodedFile;

        try (final FileInputStream fc = new FileInputStream(file)) {

            // The whole file goes into one buffer sized from file.length(), so memory use grows
            // with the file size.
            final byte[] rawFile = new byte[(int) file.length()];

            fc.read(rawFile);

            // Base64.DEFAULT inserts line breaks, so the encoded text of a longer file spans
            // several lines.
            encodedFile = Base64.encodeToString(rawFile, Base64.DEFAULT);

        } catch (final FileNotFoundException f) {

            f.printStackTrace();

            return null;

        } catch (final IOException f) {

            f.printStackTrace();

            return null;
        }

        return encodedFile;
    }


    /**
     * Streams the file into the document through the ContentResolver, 1 KB at a time. Every
     * exception is printed and swallowed, so the caller gets no sign of a failed copy.
     */
    public static void copyFileToDocument(final Context context, final File inputFile, final DocumentFile targetDocument) {
        // Transfer bytes from in to out
        try (final InputStream in = new FileInputStream(inputFile);
             final OutputStream out = context.getContentResolver().openOutputStream(targetDocument.getUri())) {

            final byte[] buf = new byte[1024];

            int len;

            // Each pass writes only the len bytes just read, so the last, shorter chunk does not
            // carry over stale bytes from the buffer.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.flush();

        } catch (final FileNotFoundException e) {

            e.printStackTrace();

        } catch (final IOException e) {

            e.printStackTrace();

        } catch (final Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The target file is overwritten. Exceptions propagate to the caller, after both streams are
     * closed.
     */
    public static void copyFile(final File in, final File out) throws IOException {
        try (final InputStream inStream = new FileInputStream(in);
             final OutputStream outStream = new FileOutputStream(out)) {

            // Transfer bytes from in to out
            final byte[] buf = new byte[1024];

            int len;

            while ((len = inStream.read(buf)) > 0) {
                outStream.write(buf, 0, len);
            }
        }
    }


    /**
     * True only for MEDIA_MOUNTED. A read-only mount returns false.
     */
    public static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Returns bare names, not paths. Returns null, not an empty array, when the folder is missing
     * or is not a directory.
     */
    public static String[] listFileNames(final String filePath, final String extension) {
        final File sd = Environment.getExternalStorageDirectory();

        final String externalPath = sd.toString();

        final File fullPath = new File(externalPath + filePath);

        final FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {

                // Only the name is lowercased, so extension must be lower case. For example,
                // ".jpg" matches "IMG.JPG", but ".JPG" matches nothing.
                return name.toLowerCase().endsWith(extension);
            }
        };

        String[] names = null;

        if (fullPath.exists() && fullPath.isDirectory()) {
            names = fullPath.list(filter);
        }

        return names;
    }

    public static DocumentFile findDocumentByPath(final Context context, final Uri folderUri, final String cacheFolderName, final String docFilePath) {
        if (docFilePath.length() == 0) {
            return null;
        }

        final Uri filePath = Uri.parse(docFilePath);

        DocumentFile document;

        // A string with both a scheme and an authority is opened directly as a single document.
        // Anything else is treated as a path, and its last segment is searched for inside
        // cacheFolderName under the tree.
        if (filePath.getScheme() != null && filePath.getAuthority() != null) {
            document = DocumentFile.fromSingleUri(context, filePath);
        } else {
            // For example, "dir/sub/photo.jpg" gives "photo.jpg", and the earlier segments are
            // ignored.
            final String[] separatedPath = docFilePath.split("/");

            final String fileName = separatedPath[separatedPath.length - 1];

            document = findDocumentInTree(context, folderUri, cacheFolderName, fileName);
        }
        return document;
    }

    /**
     * Maps display name to document id for the direct children of the tree root whose name ends
     * with filter, compared case-sensitively. Below Android Q the map stays empty.
     */
    public static Map<String, String> listDocumentIds(final Context context, final Uri treeUri, final String filter) {
        final Map<String, String> fileIds = new HashMap<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // list all files in the tree directory
            final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri,
                    DocumentsContract.getTreeDocumentId(treeUri));

            final ContentResolver resolver = context.getContentResolver();

            final String[] projection = new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_DOCUMENT_ID};

            final Cursor filesOnFolder = resolver.query(childrenUri, projection, null, null, null);

            try {
                while (filesOnFolder != null && filesOnFolder.moveToNext()) {
                    if (filesOnFolder.getString(0).endsWith(filter)) {
                        // The column indexes follow the projection order, name first and then id.
                        // A repeated display name keeps the id from the last row.
                        fileIds.put(filesOnFolder.getString(0), filesOnFolder.getString(1));
                    }
                }
            } finally {
                if (filesOnFolder != null) {
                    filesOnFolder.close();
                }
            }
        }

        return fileIds;
    }


    public static File[] listFilesWithSuffix(final String filePath, final String suffix) {
        final File sd = Environment.getExternalStorageDirectory();

        final String externalPath = sd.toString();

        final File fullPath = new File(externalPath + filePath);

        final FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {

                return name.toLowerCase().endsWith(suffix);
            }
        };

        File[] files = null;

        if (fullPath.exists() && fullPath.isDirectory()) {
            files = fullPath.listFiles(filter);
        }

        return files;
    }

    /**
     * find passes null through, so a tree that cannot be opened or a missing folder yields null
     * instead of throwing.
     */
    private static DocumentFile findDocumentInTree(final Context context, final Uri treeUri, final String folderName, final String fileName) {
        return find(find(DocumentFile.fromTreeUri(context, treeUri), folderName), fileName);
    }

}
