// Plain stand-in for the Tencent GDT ad SDK (no real ads): every load reports "no ad".
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GDTAdSdk {
    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    private static String appId;

    // Keeps the app id; start needs it first, as the SDK does.
    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    // Nothing else to start: the result is reported on the main thread.
    public static void start(OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null) {
                listener.onStartFailed(new IllegalStateException("initWithoutStart was not called"));
            } else {
                listener.onStartSuccess();
            }
        });
    }
}
