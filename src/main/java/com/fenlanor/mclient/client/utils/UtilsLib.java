/*
 * Keeps one process-wide Context and debug flag in static fields. getContext returns null until
 * init has run.
 */
package com.fenlanor.mclient.client.utils;

import android.content.Context;

/**
 * Holds the application context for the library's utilities. init must run first
 * (ZghlMClient.init / initPrivate / initUtils).
 */
public class UtilsLib {
    private static Context context;
    public static boolean isDebug;

    public static void init(Context c, boolean debug) {
        // Prefers the application context, so an Activity passed in is not held for the life of
        // the process.
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        isDebug = debug;
    }

    public static Context getContext() {
        return context;
    }
}
