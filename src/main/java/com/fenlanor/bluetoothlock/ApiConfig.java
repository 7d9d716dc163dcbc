/*
 * Builds the smart lock endpoint URLs by appending a fixed path to the base_url saved in the
 * client preferences; callers add the lock uid or any other suffix themselves.
 */
package com.fenlanor.bluetoothlock;

import com.fenlanor.mclient.util.PrefsStore;

/**
 * 智能锁接口地址，都建在客户端保存的 base_url 上（与 ApiUrls 同一个设置）
 */
public class ApiConfig {

    /**
     * Read again on every call, so a changed base_url applies to the next URL built; the stored
     * value must be a String or the cast fails.
     */
    private static String baseUrl() {
        return (String) PrefsStore.getOauth("base_url", "");
    }

    /**
     * 锁本身：POST 新增，PUT/DELETE 后接锁 uid
     */
    public static String getLocksUrl() {
        return baseUrl() + "/lock";
    }

    public static String getAuthorizationUrl() {
        return baseUrl() + "/lock_auth";
    }

    /**
     * 指纹
     */
    public static String getApiUrl() {
        return baseUrl() + "/lock_finger";
    }

    public static String getIcCardUrl() {
        return baseUrl() + "/lock_iccard";
    }

    public static String getPasswordUrl() {
        return baseUrl() + "/lock_password";
    }

    public static String getOpenRecordUrl() {
        return baseUrl() + "/lock_record";
    }
}
