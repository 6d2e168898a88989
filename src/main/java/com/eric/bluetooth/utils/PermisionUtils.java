/*
 * Runtime permission helpers. Below Android M every check passes and nothing is requested.
 */
package com.eric.bluetooth.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class PermisionUtils {
    /**
     * These request codes tell the two requests apart when the results arrive.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_SYSTEM_ALERT_WINDOW = 2;

    public static void verifyStoragePermissions(Activity activity) {
        request(activity, REQUEST_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void verifySystemAlertPermissions(Activity activity) {
        request(activity, REQUEST_SYSTEM_ALERT_WINDOW, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    public static boolean isCanDrawOverlays(Context context) {
        // Below M, drawing over other apps needs no runtime grant, so the check is true.
        return !Utils.isAndroidM() || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the screen where the user lets this app draw over other apps.
     */
    public static void verifyOverLayPermissions(Activity activity) {
        if (!isCanDrawOverlays(activity)) {
            // The package: URI opens this app's own entry. No result is awaited, so the grant has
            // to be checked again with isCanDrawOverlays.
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }

    private static void request(Activity activity, int requestCode, String... permissions) {
        // Only the last permission listed is checked. For storage, READ and WRITE are both
        // requested only when WRITE is missing.
        if (Utils.isAndroidM() && activity.checkSelfPermission(permissions[permissions.length - 1]) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
