/*
 * Small helpers on the library's application context: opening the dialer, testing for a wifi
 * connection and testing whether a platform's package is installed.
 */
package com.fenlanor.openui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.fenlanor.mclient.client.utils.UtilsLib;

/**
 * Dialling a number, and checks on the wifi and on installed apps.
 */
public class CallUtil {

    /**
     * Opens the dialer with the number filled in; the user starts the call.
     */
    public static void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // The context is not an activity, so starting an activity from it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UtilsLib.getContext().startActivity(intent);
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) UtilsLib.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network or a disconnected network all give false. A
        // connected mobile network also gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isPlatformInstalled(Platform platform) {
        try {
            // An absent package throws NameNotFoundException, which is the false case.
            UtilsLib.getContext().getPackageManager().getPackageInfo(platform.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
