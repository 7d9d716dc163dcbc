// Stand-in for the Heytap (OPPO) push SDK's HeytapPushManager (not on Maven Central): there is no
// Heytap push service behind it, so isSupportPush() is false and register reports an error.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;

public class HeytapPushManager {
    private static final int NOT_SUPPORTED = -1;

    public static void init(Context context, boolean debug) {
    }

    /**
     * This stub always returns false here, and register below always answers with onError at once,
     * where the real SDK checks the device and registers with its push service.
     */
    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void requestNotificationPermission() {
    }

    public static void getReceiveSdkAction(Context context) {
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) callback.onError(NOT_SUPPORTED, "push service not supported", null, null);
    }

    public static void enableAppNotificationSwitch(ISetAppNotificationCallBackService callback) {
        if (callback != null) callback.onSetAppNotificationSwitch(NOT_SUPPORTED);
    }

    public static void getPushStatus() {
    }

    public static void getNotificationStatus() {
    }
}
