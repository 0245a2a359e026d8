/*
 * Saves one directory Uri as a string in a private SharedPreferences file and reads it back, under
 * the key from the prefs_dir_uri string resource. Both methods must get the same prefFileName for
 * a saved value to be found again.
 */
package com.brasano.agpressurecalculator.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.brasano.agpressurecalculator.R;

/**
 * Utility to get and save the shared preferences regarding the directory Uri shared among all activities.
 */
public final class DirectoryPrefs {

    public static Uri getSavedDirectoryUri(final Context mCtx, final String prefFileName) {
        Uri dirUri;

        try {
            final SharedPreferences preferences = mCtx.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);

            dirUri = Uri.parse(preferences.getString(mCtx.getString(R.string.prefs_dir_uri), ""));
        } catch (Exception exception) {
            // Any exception while reading is swallowed, and the caller gets a null Uri.
            dirUri = null;
        }

        return dirUri;
    }

    public static void saveDirectoryUri(final Context mCtx, final String prefFileName, final Uri uri) {
        try {
            final SharedPreferences preferences = mCtx.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();

            // A null uri throws here, and the empty catch swallows it, so nothing is saved and the
            // caller is not told.
            editor.putString(mCtx.getString(R.string.prefs_dir_uri), uri.toString());
            editor.apply();  // apply is asynchronous commit
        } catch (Exception exception) {
        }
    }
}
