/*
 * Forwards to ToastHelper with the short duration, so it also works from any thread.
 */
package com.fenlanor.mclient.util;

import android.widget.Toast;

/**
 * Short toast from any thread.
 */
public class ToastUtil {
    public static void showToast(String msg) {
        ToastHelper.showToastSafely(msg, Toast.LENGTH_SHORT);
    }
}
