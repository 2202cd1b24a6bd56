/*
 * Wraps the Android runtime permission flow for an activity. requestPermission and
 * requestPermissions narrow the requested permissions to those not yet granted and report whether
 * nothing was missing. On API 23 and above they ask the system for the missing ones; below that
 * they show a Snackbar linking to the app settings. handlePermissionResult takes the permission
 * and grant-result arrays the system delivers after a request. It returns true only when every
 * entry was granted; otherwise it shows a toast for permanent denial or a Snackbar with a settings
 * shortcut.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Helper class to manage permissions and show messages
 *
 */
public final class PermissionHelper {
    /**
     * The private constructor keeps this the only instance, and since every method is static it is
     * not needed to call them.
     */
    public final static PermissionHelper INSTANCE = new PermissionHelper();

    /**
     * Wraps the one permission in a list and defers to requestPermissions, so the result is true
     * only when it is already granted.
     */
    public final static boolean requestPermission(final Activity pActivity,
                                                  final String pPermission, final int pPermissionStringResId, final byte pPermissionRequestTag)
    {
        var m01permissionsList = new java.util.ArrayList<String>();

        m01permissionsList.add(pPermission);

        return requestPermissions(pActivity, m01permissionsList, pPermissionStringResId, pPermissionRequestTag);
    }

    public final static boolean requestPermissions(final Activity pActivity, final ArrayList<String> pPermissionsList,
                                                   final int pPermissionStringResId, final byte pPermissionRequestTag)
    {
        // Collects only the permissions still missing, so granted ones are never asked for again.
        var m01permsRequestList = new java.util.ArrayList<String>();

        /*
        * Rebuild the list of permissions requested that have yet to receive a runtime permission
        */
        for (var m01permission : pPermissionsList) {
            int m02permissionCheck = ContextCompat.checkSelfPermission(pActivity.getApplicationContext(), m01permission);

            if (m02permissionCheck != PackageManager.PERMISSION_GRANTED) {
                m01permsRequestList.add(m01permission);
            }
        }

        /*
        * CHECK If some permission is missing ask for permissions
        */
        if (!m01permsRequestList.isEmpty()) {
            // Runtime permission requests exist only from API 23, so older versions get a Snackbar
            // that opens this app's settings page instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                var m01permsRequestArray = new String[m01permsRequestList.size()];

                // Request permission
                m01permsRequestArray = m01permsRequestList.toArray(m01permsRequestArray);
                // The byte tag is widened to the request code. The outcome arrives later in the
                // activity's permission-result callback, not through this method's return value.
                pActivity.requestPermissions(m01permsRequestArray, pPermissionRequestTag);
            } else {
                // Point the user to the application settings
                var m01mainActivityBase = pActivity.getWindow().getDecorView().getRootView();

                Snackbar.make(m01mainActivityBase,
                        pActivity.getString(pPermissionStringResId),
                        Snackbar.LENGTH_LONG
                )
                        .setAction(pActivity.getString(StringIds.settings), v -> {
                            var m01applicationSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                            // A package URI with this app's name makes the settings intent open
                            // this app's details screen.
                            m01applicationSettings.setData(Uri.fromParts("package", pActivity.getPackageName(), null));
                            pActivity.startActivity(m01applicationSettings);
                        })
                        .show();
            }

            // False whenever anything was missing, even though the request or message has only
            // just been issued.
            return false;
        }

        return true;
    }

    /**
     * Show a long toast message at the bottom of the screen.
     *
     * @param pActivity      Current activity
     * @param pStringResInfo String resource id of the message text
     */
    public final static void showToast(final Activity pActivity, final int pStringResInfo) {
        final var grantToast = Toast.makeText(
                pActivity.getApplicationContext(),
                pActivity.getString(pStringResInfo),
                Toast.LENGTH_LONG);

        // Anchors the toast at the bottom centre with no offset.
        grantToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        grantToast.show();
    }

    /**
     * Acts only on API 23 and above; below that it returns false and shows nothing. On 23 and
     * above an empty grantResults array leaves the granted flag true, so the method returns true.
     */
    public final static boolean handlePermissionResult(final Activity pActivity,
                                                       final String[] permissions, final int[] grantResults,
                                                       final int pPermissionStringResId, final int pPermissionStringResIdPermanent) {
        var m01grantedPermission = false;
        var m01permanentlyDenied = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            m01grantedPermission = true;

            /*
            * Iterate over all the permission requests
            */
            for (var m01permissionIndex = 0;
                 m01permissionIndex < grantResults.length; m01permissionIndex++) {
                /*
                * CHECK If a permission has been denied by the user
                */
                if (grantResults[m01permissionIndex] != PackageManager.PERMISSION_GRANTED) {
                    m01grantedPermission = false;

                    /*
                    * Check whether the user has also selected the option not to be asked about
                    * that permission again
                    */
                    if (!pActivity.shouldShowRequestPermissionRationale(permissions[m01permissionIndex])) {
                        m01permanentlyDenied = true;
                    }
                }
            }

            if (m01grantedPermission) {
                return true;
            }

            // One permanently denied entry is enough to pick the toast with
            // pPermissionStringResIdPermanent over the Snackbar and its settings action.
            if (m01permanentlyDenied) {
                showToast(pActivity, pPermissionStringResIdPermanent);
            } else {
                Snackbar.make(
                        pActivity.getWindow().getDecorView().getRootView(),
                        pActivity.getString(pPermissionStringResId),
                        Snackbar.LENGTH_LONG)
                        .setAction(pActivity.getString(StringIds.settings), v -> {
                            var m01applicationSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                            m01applicationSettings.setData(Uri.fromParts("package", pActivity.getPackageName(), null));
                            pActivity.startActivity(m01applicationSettings);
                        })
                        .show();
            }
        }

        return false;
    }

    private PermissionHelper() {
    }
}
