/*
 * Builds intents naming this app's package for two system settings screens. The details page is
 * started for a result, so the caller can check permissions again when the user returns. The
 * notification page is started plainly.
 */
package com.fenlanor.openui.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings pages of this app.
 */
public class ActivityUtils {

    /**
     * The app's details page, where its permissions are switched; the result comes back to the
     * activity under requestCode.
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The notification settings action reads the package from this extra rather than from a
        // data uri.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
