/*
 * Checks and asks for both external-storage permissions. If the user denies them, showSnackbar
 * sends them to the app's settings page.
 */
package com.quanotra.mitube.interfaces;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.quanotra.mitube.R;

public class RuntimePermissionUtils {

    /**
     * This code comes back to the Activity's onRequestPermissionsResult after requestStorage,
     * which tells that answer apart from other requests.
     */
    public static final int REQUEST_CODE_STORAGE = 1001;

    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean checkStorage(Context context) {
        // Returns true only when every permission in the list is granted; the first missing one
        // returns false.
        for (String permission : PERMISSIONS_STORAGE) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestStorage(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_CODE_STORAGE);
    }

    /**
     * Tells the user that a permission the screen needs was denied, with a way to the app's
     * system settings where it can be granted.
     */
    public static void showSnackbar(final Activity activity) {
        // It is anchored to the activity's content view, so it needs an activity whose layout is
        // already set.
        Snackbar.make(activity.findViewById(android.R.id.content), R.string.permission_required, Snackbar.LENGTH_LONG)
                .setAction(R.string.permission_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The "package:" URI with this app's name opens its own details page in
                        // system settings.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .show();
    }
}
