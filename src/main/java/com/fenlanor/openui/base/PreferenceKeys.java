/*
 * Collects the string keys under which preference values are stored, so code that uses a constant
 * reads and writes the same entry. Changing a value leaves data saved under the old key unread,
 * and two constants with equal values would share one entry.
 */
package com.fenlanor.openui.base;

public class PreferenceKeys {
    public static final String KEY_VERSION_CODE = "sp_version_code";
    public static final String KEY_IS_LOGIN = "sp_islogin";
    public static final String KEY_SD_DEADLINE = "sp_sd_deadline";
    public static final String KEY_FIRST_LAUNCH_QR = "sp_first_launch_qr";
    public static final String KEY_FIRST_SHOW_CONTACTS = "sp_is_first_show_contacts";
    public static final String KEY_WIFI_INFO = "wifi_info";
    public static final String KEY_LOCAL_PHONE_TIME = "sp_local_phone_time";

    public static final String KEY_PRIVACY_STATE = "user_privacy_state";

    public static final String KEY_ALL_NEW = "key_all_new";
    public static final String KEY_REDDOT_SHOWN = "isshow_reddot";
    public static final String KEY_UNREAD_NOTICE_LIST = "unread_notice_list";
    public static final String KEY_SHOW_EYELOCK = "show_eyelock";

    public static final String KEY_AD_DIALOG_FILE = "ad_dialog_file_name";
    public static final String KEY_DEFAULT_CITY = "def_city";

    public static final String KEY_TUYA_INIT = "tuya_init";
}
