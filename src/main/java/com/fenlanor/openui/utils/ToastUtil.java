/*
 * Posts each toast to the main looper so it can be called from background threads. The context
 * comes from UtilsLib.getContext().
 */
package com.fenlanor.openui.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenlanor.mclient.client.utils.UtilsLib;

/**
 * Toasts from any thread, shown on the main thread with the application context.
 */
public class ToastUtil {

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        // The string is looked up on the calling thread, before posting.
        show(UtilsLib.getContext().getString(resId));
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void show(String msg, int duration) {
        // A new Handler is made on every call, and the posted lambda captures msg and duration.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(UtilsLib.getContext(), msg, duration).show());
    }
}
