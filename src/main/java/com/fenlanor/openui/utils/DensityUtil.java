/*
 * Gathers unrelated device helpers: screen sizes and dp-to-pixel rounding, the file path or uri of
 * an image, the app's version from its package info, the network type, and whether the app has a
 * task or a foreground process. Methods without a context parameter rely on the system resources
 * or on the library's application context.
 */
package com.fenlanor.openui.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenlanor.mclient.client.utils.UtilsLib;

import java.io.File;
import java.util.List;

/**
 * Screen sizes, dp conversion, paths of picked images and facts about the app and the network.
 */
public class DensityUtil {

    /**
     * The window's display size; real includes the system bars.
     */
    public static Point getScreenSize(Activity activity, boolean real) {
        Point point = new Point();
        if (real) {
            activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        } else {
            activity.getWindowManager().getDefaultDisplay().getSize(point);
        }
        return point;
    }

    public static int getScreenWidth() {
        // System resources give the width of the whole display, not of any one window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest whole number for positive values: 10 dp
        // at density 2.75 is 27.5, which gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The file path of a picked image, or null when the uri has none (the caller then keeps the
     * uri text).
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        // A file uri already holds the path, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // The DATA column holds the stored path. Any query failure, such as a missing permission,
        // returns null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        }
        // A path that does not exist on disk counts as no path.
        return path != null && new File(path).exists() ? path : null;
    }

    /**
     * A uri for a stored image: content uri text as it is, a file path as a file uri.
     */
    public static Uri getUriFromPath(Context context, String path) {
        if (path.startsWith(ContentResolver.SCHEME_CONTENT + "://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Package info that cannot be read gives 0 here and empty text in getVersionName.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        Context context = UtilsLib.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) UtilsLib.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No service, no active network or a disconnected network all give "none". Every connected
        // non-wifi type counts as mobile.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * True while the app has a task (an activity stack) of its own.
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only this app's own tasks, so any entry means the app has a task.
        return am != null && !am.getAppTasks().isEmpty();
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The first process named after the package decides the result; other processes of the
            // app are not checked.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
