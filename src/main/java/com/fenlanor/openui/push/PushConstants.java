/*
 * Holds the fixed values used for push setup: the Xiaomi and OPPO app credentials, the
 * notification channel id and name, and the Heytap device endpoints that PushRegistrar posts alias
 * changes to.
 */
package com.fenlanor.openui.push;

public class PushConstants {
    public static final String MI_APPID = "YOUR_MI_APP_ID";
    public static final String MI_SECRET = "YOUR_MI_APP_KEY";
    public static final String OPPO_APPKEY = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_MASTERSECRET = "YOUR_OPPO_MASTER_SECRET";
    public static final String TAG = "red_badge";
    /**
     * The channel id and name above are repeated as literals in PushRegistrar.setAlias when the
     * channel is created, so a change here must be made there too.
     */
    public static final String TAGNAME = "默认通知";
    public static final String URL_OPPO_DELETE_ALIAS = "https://api-device.push.heytapmobi.com/server/v1/device/delete_alias";
    public static final String URL_OPPO_SET_ALIAS = "https://api-device.push.heytapmobi.com/server/v1/device/set_alias";
}
