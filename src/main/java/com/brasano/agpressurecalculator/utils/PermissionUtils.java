package com.brasano.agpressurecalculator.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.brasano.agpressurecalculator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Utils for manage permissions.
 */
public final class PermissionUtils {

    /**
     * Check the persisted URI permission.
     *
     * @param mCtx          The context.
     * @param permissionUri The URI permission.
     * @return {@code true} if the permission has been persisted. {@code false} otherwise.
     */
    public static boolean hasPersistedUriPermission(final Context mCtx, final Uri permissionUri) {
        // A null URI counts as not persisted.
        if(permissionUri == null) return false;

        // Below Android Q this always returns false, even if grants were persisted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final ContentResolver contentResolver = mCtx.getContentResolver();

            final List<UriPermission> persistedUris = contentResolver.getPersistedUriPermissions();

            for (final UriPermission permission : persistedUris) {
                // Exact URI equality: a document URI inside a granted tree does not match the
                // tree's grant.
                if (permission.getUri().equals(permissionUri)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Open the directory tree UI
     *
     * @param a          Activity calling for the result.
     * @param initialUri The URI to open.
     * @param requestId  Id to identifies the request.
     */
    public static void openDocumentTree(final Activity a, final Uri initialUri, final int requestId) {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);

        a.startActivityForResult(intent, requestId);
    }

    /**
     * Open the directory tree UI at a folder of the primary shared storage.
     *
     * @param a     Activity calling for the result.
     * @param path  The relative path within primary shared storage.
     * @param reqId Id to identifies the request.
     */
    public static void openPrimaryStorageFolder(final Activity a, final String path, final int reqId) {
        final Uri initUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Below Android Q no picker is opened. path is relative to primary storage:
            // "Documents/x" becomes "primary:Documents/x".
            initUri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + path);

            openDocumentTree(a, initUri, reqId);
        }
    }

    /**
     * Request the permissions of a list that are not granted yet.
     *
     * @param a    Activity calling for the result.
     * @param perm The array of permissions.
     * @param code The request code passed in {@link ActivityCompat#requestPermissions(android.app.Activity, String[], int)}.
     */
    public static void requestPermissions(final Activity a, final String[] perm, final int code) {
        // Only permissions not yet granted are requested, so the array may be empty.
        final List<String> permissionsRequest = new ArrayList<>();

        for (final String permission : perm) {
            if (!isGranted(a, permission)) { // not in granted state
                permissionsRequest.add(permission);
            }
        }

        final String[] permArray = permissionsRequest.toArray(new String[permissionsRequest.size()]);

        ActivityCompat.requestPermissions(a, permArray, code); // compare with the permission code at onRequestPermissionsResult
    }

    /**
     * With every permission granted, this requests directly. When some are missing, the request
     * only happens through the snackbar's retry action. shouldShowRequestPermissionRationale is
     * false both before the first request and after a permanent denial, so both cases show the
     * settings snackbar.
     */
    public static void requestPermissionsWithSnackbar(final Activity a, final String[] permissions, final int code, final View v,
                                                      final String rationalText, final String settingText) {


        if (isAnyPermissionMissing(a, permissions)) {
            // Checked before the settings case: if any missing permission needs a rationale, the
            // retry snackbar is shown even when others would need settings.
            if (hasRationaleToShow(a, permissions)) { // message explaining why the permission is needed
                Snackbar bar = Snackbar.make(v, rationalText, Snackbar.LENGTH_INDEFINITE);
                bar.setActionTextColor(ContextCompat.getColor(a.getApplicationContext(), R.color.michelin_actionbar_separator));
                bar.setAction(R.string.permission_utils_snackbar_action_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        bar.dismiss();
                        requestPermissions(a, permissions, code);
                    }
                }).show();

            } else if (needsSettingsRedirect(a, permissions)) { // redirects to settings

                Snackbar bar = Snackbar.make(v, settingText, Snackbar.LENGTH_INDEFINITE);
                bar.setActionTextColor(ContextCompat.getColor(a.getApplicationContext(), R.color.michelin_actionbar_separator));
                bar.setAction(R.string.permission_utils_snackbar_action_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        bar.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package: URI opens this app's details page in system settings.
                        intent.setData(Uri.parse("package:" + a.getPackageName()));
                        a.startActivity(intent);
                    }
                }).show();
            }
        } else {
            requestPermissions(a, permissions, code);
        }
    }

    private static boolean hasRationaleToShow(final Activity a, final String[] permissions) {
        for (String permission : permissions) {
            if (!isGranted(a, permission)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(a, permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Verify if a redirection to settings is needed.
     *
     * @param a           Activity calling for the result.
     * @param permissions Array of permissions
     * @return true if a permission is not granted and no rationale should be shown for it
     */
    private static boolean needsSettingsRedirect(final Activity a, final String[] permissions) {
        for (String permission : permissions) {
            if (!isGranted(a, permission)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(a, permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAnyPermissionMissing(final Activity a, final String[] permissions) {
        for (String permission : permissions) {
            if (!isGranted(a, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Verify if a permission is in granted state or not
     *
     * @param a   Activity calling for the result.
     * @param per Name of the permission to check
     * @return If the permission is granted or not
     */
    private static boolean isGranted(final Activity a, final String per) {
        return ContextCompat.checkSelfPermission(a, per) == PackageManager.PERMISSION_GRANTED;
    }

}
