// Plain stand-in for the Tencent GDT ad SDK (no real ads): every load reports "no ad".
package com.qq.e.comm.managers;

import android.os.Handler;
import android.os.Looper;

public class GDTAdSdk {
    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    // Nothing to start: success is reported on the main thread.
    public static void start(OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onStartSuccess);
    }
}
