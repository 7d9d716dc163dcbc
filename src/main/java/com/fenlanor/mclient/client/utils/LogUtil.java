/*
 * Gates every Logcat write on one static flag, which is false until setDebug is called, so nothing
 * is logged by default. The one-argument forms log under the fixed tag "LogUtil".
 */
package com.fenlanor.mclient.client.utils;

import android.util.Log;

/**
 * Logcat output, written only in debug mode (ZghlMClient.setDebug).
 */
public class LogUtil {
    private static boolean isDebug;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            // Concatenating with "" turns a null msg into the text "null" rather than passing null
            // to Log.
            Log.d(tag, "" + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, "" + msg);
        }
    }

    public static void d(String msg) {
        d("LogUtil", msg);
    }

    public static void e(String msg) {
        e("LogUtil", msg);
    }
}
