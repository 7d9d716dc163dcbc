// Stand-in for the Xiaomi push SDK's MiPushClient (not on Maven Central): registers nothing; no
// Xiaomi push service is reached, so no message or command result ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
    }

    public static void subscribe(Context context, String topic, String category) {
    }
}
