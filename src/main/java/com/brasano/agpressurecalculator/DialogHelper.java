/*
 * Shows a one-time disclaimer dialog and keeps a static handle to it so it can be dismissed from
 * elsewhere. Acceptance is stored in the "disclaimer_prefs" preferences and skips the dialog on
 * later calls; agreeing also triggers a permission request on the app's first run, while
 * disagreeing finishes the activity.
 */
package com.brasano.agpressurecalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

import com.brasano.agpressurecalculator.utils.PermissionUtils;

public final class DialogHelper {
    /**
     * Set only by showDisclaimer; dismissDialog closes it and resets it to null so a second call
     * does nothing.
     */
    public static AlertDialog currentDialog;

    public static void dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * The context must be an Activity, since it is cast to one to inflate the layout, finish, and
     * request permissions.
     */
    public static void showDisclaimer(final Context context) {

        final SharedPreferences preferences = context.getSharedPreferences("disclaimer_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();

        if (preferences.getBoolean("disclaimer_agreed", false)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(((Activity)context).getLayoutInflater().inflate(R.layout.disclaimer_dialog, null))
                .setPositiveButton(R.string.btn_Agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked Agree button
                        if (editor != null) {
                            editor.putBoolean("disclaimer_agreed", true);
                            // commit writes synchronously, so the agreed flag is stored before the
                            // permission request below.
                            editor.commit();
                        }

                        dialog.dismiss();

                        Activity activity = (Activity) context;
                        String[] perms = MainActivity.requiredPermissions;

                        final int MY_REQUEST = 111;

                        // we request this permissions only on the first run.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                        // firstRun is read before being cleared, so the permission check below
                        // still sees true on the first agreement.
                        boolean firstRun = prefs.getBoolean("firstRun", true);

                        if (firstRun) {
                            prefs.edit().putBoolean("firstRun", false).apply();
                        }

                        if (firstRun && PermissionUtils.isAnyPermissionMissing(activity, perms)) {
                            ActivityCompat.requestPermissions(activity, perms, MY_REQUEST);
                        }
                    }
                })
                .setNegativeButton(R.string.btn_Disagree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        ((Activity) context).finish();
                    }
                });

        // Create the AlertDialog
        currentDialog = builder.create();
        // Neither back nor an outside tap closes the dialog, so the user must press Agree or
        // Disagree.
        currentDialog.setCancelable(false);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
    }
}
