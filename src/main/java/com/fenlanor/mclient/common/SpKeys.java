/*
 * Names the string keys for stored app values, grouped by prefix: DEF_PROJECT_ and DEF_ROOM_ for
 * the default project and room, token keys beside their _EXPIRE companions, SIP_, MQTT_ and
 * FRESH_DATA_ groups, and OAuth and base-URL keys. Most values are the constant's name in lower
 * case, but a few drop an underscore, so the value, not the name, is what storage sees.
 */
package com.fenlanor.mclient.common;

public class SpKeys {
    /**
     * Changing any value here makes data already saved under the old key unreachable, since reads
     * then look up the new name.
     */
    public static final String DEF_PROJECT_ID = "def_project_id";
    public static final String DEF_PROJECT_UID = "def_project_uid";
    public static final String DEF_PROJECT_NAME = "def_project_name";
    public static final String DEF_ROOM = "def_room";
    public static final String DEF_ROOM_ID = "def_room_id";
    public static final String DEF_ROOM_UID = "def_room_uid";
    public static final String DEF_ROOM_DND = "def_room_dnd";
    public static final String DEF_ROOM_NAME = "def_room_name";
    public static final String DEF_ROOM_NUMBER = "def_room_number";
    public static final String DEF_ROOM_IDENTITY = "def_room_identity";
    public static final String DEF_ROOM_TRANSFER_PHONE = "def_room_transfer_phone";
    public static final String DEF_ROOM_TUYA_HOME_ID = "def_room_tuya_home_id";
    public static final String DEF_ROOM_ACCREDIT = "def_room_accredit";
    public static final String DEF_ROOM_FACE_CONFIG = "def_room_face_config";
    public static final String DEF_ROOM_FACE_MODE = "def_room_face_mode";
    public static final String DEF_ROOM_FACE_VIDEO_URL = "def_room_face_video_url";
    public static final String DEF_ROOM_FACE_EXPIRE_TIME = "def_room_face_expire_time";
    public static final String DEF_ROOM_PROJECT_ID = "def_room_project_id";
    public static final String DEF_ROOM_BUILDING_UID = "def_room_building_uid";
    public static final String DEF_ROOM_PROJECT_MANAGER = "def_room_project_manager";

    public static final String SP_ALL_ROOMS="sp_all_rooms";

    public static final String LOGIN_TOKEN = "login_token";
    public static final String LOGIN_TOKEN_EXPIRE = "login_token_expire";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String REFRESH_TOKEN_EXPIRE = "refresh_token_expire";
    public static final String AD_TOKEN = "ad_token";
    public static final String USER_TOTP = "user_totp";//TOTP密钥
    public static final String USER_REALNAME = "user_realname";
    public static final String USER_NICKNAME="user_nickname";
    public static final String USER_PHONE = "user_phone";
    public static final String UID = "uid";
    /**
     * Distinct from BASE_URL below ("sp_base_url" versus "base_url"); ApiUrls reads and watches
     * only BASE_URL.
     */
    public static final String SP_BASE_URL = "sp_base_url";
    public static final String SECRET_KEY = "secret_key";
    public static final String CREATED_AT = "created_at";
    public static final String MQTT_INFO = "mqtt_info";
    public static final String MQTT_INFO_TOPICS = "mqtt_info_topics";
    public static final String SIP_SIP = "sip_sip";
    public static final String SIP_IP = "sip_ip";
    public static final String SIP_PORT = "sip_port";
    public static final String SIP_NAME = "sip_name";
    public static final String SIP_PASSWORD = "sip_password";
    public static final String MQTT_CALL_UP_INFO = "mqtt_call_up_info";
    public static final String KEY_NORMAL = "key_normal";
    public static final String KEY_NORMAL_LOCK = "key_normal_lock";
    public static final String ACS_ID_ALL = "acs_id_all";
    public static final String FRESH_DATA_PROJECT_UIDS = "fresh_data_project_uids";
    public static final String FRESH_DATA_LOCK = "fresh_data_lock";
    public static final String FRESH_DATA_COPLOCK = "fresh_data_coplock";
    public static final String FRESH_DATA_LOCAL_PHONE = "fresh_data_local_phone";
    /**
     * Value is "fresh_data_couponcount", without the underscore the constant name has;
     * FRESH_DATA_APP_CFG, WX_LAST_TIME and SP_IS_LOGIN likewise drop one.
     */
    public static final String FRESH_DATA_COUPON_COUNT = "fresh_data_couponcount";
    public static final String FRESH_DATA_APP_CFG = "fresh_data_appcfg";
    public static final String HAS_FACE = "has_face";//是否有人脸
    public static final String FACE_NUM = "face_num";
    public static final String SP_VERSION_CODE = "sp_version_code";


    public static final String COUNTRY_CODE = "country_code";
    public static final String APP_ID = "app_id";
    public static final String APP_SECRET = "app_secret";
    public static final String OAUTH_TOKEN = "oauth_token";
    public static final String OAUTH_EXPIRES = "oauth_expires";
    /**
     * ApiUrls loads baseUrl from this key and its listener compares changed keys to it, while
     * HttpRequestManager reads the same "base_url" as a literal, so a new value here must be
     * matched there.
     */
    public static final String BASE_URL = "base_url";
    /**
     * Separate keys from BASE_URL; neither ApiUrls nor HttpRequestManager reads this one or
     * BASE_URL_PATH.
     */
    public static final String BASE_URL_HOST = "base_url_host";
    public static final String BASE_URL_PATH = "base_url_path";
    public static final String TOKEN_TYPE = "token_type";
    public static final String ADTIME_EXPIRES = "adtime_expires";
    public static final String WX_OAUTH_TOKEN = "wx_oauth_token";
    public static final String WX_OAUTH_EXPIRES = "wx_oauth_expires";
    public static final String WX_ADVIP_EXPIRES = "wx_advip_expires";
    public static final String WX_LAST_TIME = "wx_lasttime";//换取微信token后最后获取时间
    public static final String CSJ_FAIL_TIME = "csj_fail_time";
    public static final String CSJ_CACHED_ECPM = "csj_cached_ecpm";
    public static final String SP_IS_LOGIN = "sp_islogin";//是否已登录

    public static final String SP_SD_DEADLINE = "sp_sd_deadline";
    public static final String SP_FIRST_LAUNCH_QR = "sp_first_launch_qr";
}
