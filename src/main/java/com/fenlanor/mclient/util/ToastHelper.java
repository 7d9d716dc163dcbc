/*
 * Posts each toast to a Handler on the main looper, so callers may be worker threads. The toast
 * uses UtilsLib's context, which needs UtilsLib.init first.
 */
package com.fenlanor.mclient.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenlanor.mclient.client.utils.UtilsLib;

/**
 * Shows a toast from any thread (posted to the main thread).
 */
public class ToastHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToastSafely(final String msg, final int duration) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread, using the msg and duration captured at the call.
                Toast.makeText(UtilsLib.getContext(), msg, duration).show();
            }
        });
    }
}
