/*
 * Builds server endpoint URLs by appending fixed paths to the static baseUrl, which the static
 * block loads from PrefsStore under SpKeys.BASE_URL and a registered preference listener updates
 * afterwards. Every getter reads baseUrl at call time, so URLs follow the current stored value;
 * with nothing stored they are bare paths such as "/notice". The OAuth token URLs are constants
 * picked by a flag, and the country-code URL uses its own host.
 */
package com.fenlanor.mclient.common;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.util.PrefsStore;

public class ApiUrls {
    /**
     * Public and writable: HttpRequestManager also overwrites it from the stored "base_url" before
     * sending a relative request.
     */
    public static String baseUrl = "";

    //Open api address
    public static final String OAUTH_URL_PRODUCTION = "https://api-developer.service.example/openapi/v3/oauth/token";
    public static final String OAUTH_URL_SANDBOX = "https://api-sandbox.service.example/openapi/v3/oauth/token";
    /**
     * Read by isTestMode only; getOauthTokenUrl decides from its own parameter, not from this
     * field.
     */
    public static boolean testMode = false;

    static {

        // Runs once, on first use of the class, so baseUrl is loaded before any getter
        // concatenates with it.
        initBaseUrl();
    }
    public static String getNoticeUrl() {
        return baseUrl + "/notice";
    }

    public static String getNoticeDetailUrl() {
        return baseUrl + "/notice_detail";
    }

    public static String getNoticeUnreadUrl() {
        return baseUrl + "/notice_noread";
    }

    public static String getOauthRoomAddUrl() {
        return baseUrl + "/oauthroom/add";
    }

    public static String getOauthRoomCheckUrl() {
        return baseUrl + "/oauthroom/checkOauth";
    }
    public static String getOauthRoomUrl() {
        // Ends with "/", so whatever is appended becomes the next path segment; the scan, defroom,
        // transfer and password URLs end the same way.
        return baseUrl + "/oauthroom/";
    }
    public static String getOauthRoomListUrl() {
        return baseUrl + "/oauthroom/lists";
    }
    public static String getOauthRoomUpdateFaceUrl() {
        return baseUrl + "/oauthroom/updateFace";
    }
    public static String getUserGateScanUrl() {
        return baseUrl + "/usergate/scan/";
    }
    public static String getRefreshTokenUrl() {
        return baseUrl + "/user/refresh_token";
    }
    public static String getDefRoomUrl() {
        return baseUrl + "/user/defroom/";
    }
    public static String getUserRecordUrl() {
        return baseUrl + "/user/record";
    }
    /**
     * Returns the same path as getUserRoomListUrl.
     */
    public static String getUserRoomUrl() {
        return baseUrl + "/user/room";
    }
    public static String getUserDndUrl() {
        return baseUrl + "/user/dnd";
    }
    public static String getThirdPartyUrl() {
        return baseUrl + "/thirdparty";
    }
    public static String getUserTransferUrl() {
        return baseUrl + "/user/transfer/";
    }
    public static String getUserGatePasswordUrl() {
        return baseUrl + "/usergate/password/";
    }
    public static String getUserGateShareUrl() {
        return baseUrl + "/usergate/share";
    }
    public static String getSmsCodeUrl() { return baseUrl + "/user/sms_code"; }

    public static void initBaseUrl() {
        // PrefsStore.getOauth hands back an Object, hence the cast; "" is the default when no base
        // URL has been stored.
        baseUrl = (String) PrefsStore.getOauth(SpKeys.BASE_URL, "");
        // keep baseUrl in sync with later changes of the stored value
        PrefsStore.registerListener(SpKeys.BASE_URL, new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // The check leaves baseUrl untouched when the listener is told about any other
                // key.
                if (TextUtils.equals(key, SpKeys.BASE_URL)) {
                    // If the value is removed, baseUrl becomes "" and later URLs turn into bare
                    // paths.
                    baseUrl = sharedPreferences.getString(key, "");
                    LogUtil.d("UrlConfig setChangeListener", "BASE_URL:" + baseUrl);
                }
            }
        });
    }

    public static String getAdPopupUrl() {
        return baseUrl + "/ad/popup";
    }

    public static String getRegionCityUrl() {
        return baseUrl + "/region/city";
    }

    public static String getCheckUpdateUrl() {
        return baseUrl + "/apks/checkUpdate";
    }

    public static String getAdUrl() {
        return baseUrl + "/ad";
    }

    public static String getFreshDataUrl() {
        return baseUrl + "/api/fresh_data";
    }

    public static String getUserRoomListUrl() {
        return baseUrl + "/user/room";
    }

    public static String getLoginUrl() {
        return baseUrl + "/user/login";
    }

    public static String getProjectBuildingUrl() {
        return baseUrl + "/project/building";
    }

    public static String getBuildingRoomUrl() {
        return baseUrl + "/building/room";
    }

    public static String getCodeUrl() {
        return baseUrl + "/user/code";
    }

    public static String getHomepadUrl() {
        return baseUrl + "/homepad";
    }

    public static String getRoomRecordApplyUrl() {
        return baseUrl + "/roomrecord/apply";
    }

    /** The static host of the country-code list, or the app's own server when it is set (ZgUIApplication). */
    public static String countryCodeHost = "https://static.service.example";

    /**
     * Independent of baseUrl, so it works before any base URL is stored; the result is
     * countryCodeHost followed by "/country_code.html".
     */
    public static String getCountryCodeUrl() {
        return countryCodeHost + "/country_code.html";
    }

    public static String getUserGateRoomUrl() {
        return baseUrl + "/usergate/room";
    }

    public static String getRoomRecordGetUrl() {
        return baseUrl + "/roomrecord/get";
    }

    public static String getFeedbackUrl() {
        return baseUrl + "/feedback";
    }

    public static String getProjectAllUrl() {
        return baseUrl + "/project/all";
    }

    public static String getQiniuTokensUrl() {
        return baseUrl + "/qiniu/tokens";
    }

    public static String getProjectSearchUrl() {
        return baseUrl + "/project/search";
    }

    public static String getFaceQiniuTokenUrl() {
        return baseUrl + "/face/qiniu/token";
    }
    public static String getFaceUrl() {
        return baseUrl + "/face";
    }
    public static String getFaceRegisterUrl() {
        return baseUrl + "/face/register";
    }
    public static String getKeyListUrl() {
        return baseUrl + "/usergate/getKeyList";
    }
    public static String getSetKeySortUrl() {
        return baseUrl + "/usergate/setKeySort";
    }
    public static String getAppOpenUrl() {
        return baseUrl + "/usergate/appOpen";
    }
    public static boolean isTestMode() {
        return testMode;
    }
    /**
     * The parameter shadows the testMode field: true gives the sandbox token URL, false the
     * production one.
     */
    public static String getOauthTokenUrl(boolean testMode) {
        if (testMode) {
            return OAUTH_URL_SANDBOX;//test environment
        }
        return OAUTH_URL_PRODUCTION;//Production environment
    }
}
