package com.brasano.agpressurecalculator.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a SQLite file that is replaced by the bundled asset copy on first run and whenever
 * DATABASE_VERSION goes up.
 */
public final class TractorDatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME                   = "agpc_tractors_database.db";
    private static final String DB_FILE_NAME                    = "michelin_agpc_tractors_database.sqlite";
    private static final String SHARED_PREFS_NAME               = "agpc";
    private static final String SHARED_PREFS_FLAG_NAME          = "dbflag";
    private static final String SHARED_PREFS_ONCREATE_FLAG_NAME = "firstOnCreateFlag";
    private static final int DATABASE_VERSION = 8;//update this to force a new database to be copied over
    /**
     * This is static and set by every constructor, so databaseExists and copyDatabase work only
     * after one instance has been built.
     */
    private static       String     databasePath;
    private final        Context    context;
    private boolean     copyPending = false;//when true, the database is copied over on the next open
    
    private SQLiteDatabase database;
    
    //returns true if the database exists
    private static boolean databaseExists()
    {
        //³ Open the database read-only.  If that works, the database
        //³ already exists on the phone.  If not, return false.
        SQLiteDatabase checkDB = null;

        try
        {
            // Any SQLiteException, such as a missing file, counts as no database.
            checkDB = SQLiteDatabase.openDatabase(databasePath + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
        }
        catch (SQLiteException err)
        {
            err.printStackTrace();
        }

        if (checkDB != null)
        {
            checkDB.close();
        }

        return checkDB != null;
    }

    //Constructor
    //Takes and keeps a reference of the passed context in order to access to the application assets and resources.
    public TractorDatabaseHelper(final Context aContext)
    {
        super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
        context = aContext;
        databasePath = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }

    //copies the bundled database over when needed, then opens it
    public final SQLiteDatabase openDatabase()
    {
        //³ This function manages opening and closing the database.
        //³ getReadableDatabase is called before the database is copied and opened.

        try
        {
            SharedPreferences prefs        = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            boolean           dbVerUpdated = prefs.getBoolean(SHARED_PREFS_FLAG_NAME, false);//³ keep track of if the database has already been copied
            SharedPreferences.Editor editor = prefs.edit();
            
            // The unconditional copy is skipped only when both the file and the stored flag are
            // present; otherwise the asset is copied again.
            if (databaseExists() && dbVerUpdated)//³ Updating the db version will be handled by processing this block of code
            {
                //³ getReadableDatabase triggers onCreate/onUpgrade, which may request a copy.
                getReadableDatabase();

                // The helper's handle must be closed before the file under it is overwritten.
                close();

                if (copyPending)
                {
                    copyDatabase();
                    // If copyDatabase throws, this reset is skipped and the outer catch stops the
                    // open, as a failed first copy does, instead of opening a partly written file.
                    copyPending = false;
                }
            }
            else
            {
                //³ Verify that the database has been created.  If not, it will be created.
                getReadableDatabase();

                try
                {
                    //close it here, open it up at the very end.
                    close();

                    //copy over all the data
                    copyDatabase();

                    // Set only after a successful copy, so a failed copy is retried on the next
                    // open.
                    editor.putBoolean(SHARED_PREFS_FLAG_NAME, true);
                    editor.commit();

                }
                catch (final IOException err)
                {
                    err.printStackTrace();
                    // Error is not an IOException, so it escapes the outer catch and reaches the
                    // caller.
                    throw new Error("Error copying database");
                }
            }
        }
        catch (final IOException err)
        {
            err.printStackTrace();
            throw new Error("Error copying database");
        }
        
        // Opened directly rather than through the helper, and kept so that close() also closes it.
        database = SQLiteDatabase.openDatabase(databasePath + DATABASE_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return database;
    }

    //force the db to close
    @Override
    public final synchronized void close()
    {
        super.close();
        if (database != null)
        {
            database.close();
        }
    }

    @Override
    public final void onCreate(final SQLiteDatabase aDatabase)
    {
        //Only the very first onCreate requests a copy of the database.
        SharedPreferences prefs         = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as true; once it is written false, later onCreate calls never
        // request a copy.
        boolean           firstOnCreate = prefs.getBoolean(SHARED_PREFS_ONCREATE_FLAG_NAME, true);
        SharedPreferences.Editor editor = prefs.edit();
        
        if (firstOnCreate)
        {
            copyPending = true;
            editor.putBoolean(SHARED_PREFS_ONCREATE_FLAG_NAME, false);
            editor.commit();
        }
    }

    //Does the actual down-copying of the included database file
    private void copyDatabase() throws IOException
    {
        if (context == null) return;
        
        final String          outputFileName   = databasePath + DATABASE_NAME;
        final byte[]          buffer           = new byte[1024];
        int                   readBytes        = 0;

        // FileOutputStream truncates an existing file, so the asset replaces the whole database.
        // Both streams are closed when the copy fails too.
        try (final InputStream  input  = context.getAssets().open(DB_FILE_NAME);
             final OutputStream output = new FileOutputStream(outputFileName))
        {
            //³ Copy while reading from the input IO stream into the output IO stream
            while ((readBytes = input.read(buffer)) > 0)
            {
                output.write(buffer, 0, readBytes);
            }

            output.flush();
        }
    }

    /**
     * Overriding this stops the SQLiteOpenHelper default from throwing on a lower version; the
     * file is left as it is.
     */
    @Override
    public final void onDowngrade(final SQLiteDatabase aDatabase, final int aPreviousVersion, final int aNewVersion)
    {
        //don't do anything on downgrade
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase aDatabase, final int aPreviousVersion, final int aNewVersion)
    {
        // Bumping DATABASE_VERSION, for example from 8 to 9, makes this true for installs holding
        // the older file.
        if (aNewVersion > aPreviousVersion)
        {
            //copy over the bundled database on the next open
            copyPending = true;
        }
    }
}
