/*
 * Keeps one application context in a static field set through setContext. Vibration uses whatever
 * context the caller passes in, not the stored one.
 */
package com.fenlanor.openui.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Holds the application context, and gives the short buzz of a successful door open.
 */
public class AppContextHolder {
    private static Context context;

    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A null service only skips the buzz.
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }
}
