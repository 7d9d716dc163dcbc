/*
 * Holds the process-wide server base URL and API version and builds endpoint URLs from them in the
 * form baseUrl + "/mainapp" + version + route. setBaseUrl must run before any getter because
 * baseUrl starts empty. It records debug mode, loads a saved override from the debug preferences
 * and then settles the version. getEnvironment maps an environment name to an EnvDebug entry and
 * falls back to production.
 */
package com.fenlanor.community;

import android.text.TextUtils;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.utils.SpUtil;

import java.util.List;

public class UrlConstants {
    public static final String mainAppPath = "/mainapp";
    //测试服版本
    public static volatile String apiVersion = isTestMode() ? "/v4" : "/v1";
    public static String baseUrl = "";
    public static final String debugSpName = "debug_sp";

    /**
     * The production URL returns the production entry at once. Otherwise the first list entry
     * whose name equals env is returned, and a null or empty list or no match also gives the
     * production entry.
     */
    public static EnvDebug getEnvironment(String env) {
        EnvDebug match;
        if (TextUtils.equals("https://api.vendor.example", env)) {
            return new EnvDebug(0, "正式环境", "https://api.vendor.example");
        } else {
            List<EnvDebug> list = getEnvironmentList();
            if (null == list || list.size() <= 0) {
                match = null;
            } else {
                match = null;
                for (int i = 0, size = list.size(); i < size; i++) {
                    if (TextUtils.equals(list.get(i).getName(), env)) {
                        match = list.get(i);
                        break;
                    }
                }
            }
            return (match == null) ? new EnvDebug(0, "正式环境", "https://api.vendor.example") : match;
        }
    }

    /**
     * Parses the embedded JSON array into EnvDebug entries and returns null instead of an empty
     * list when there is no text to parse.
     */
    public static List<EnvDebug> getEnvironmentList() {
        //region 环境列表
        String environmentListStr = "";
        //endregion
        if (!TextUtils.isEmpty(environmentListStr)) {
            return NetDataFormat.getDataByTArray(environmentListStr, EnvDebug.class);
        } else {
            return null;
        }
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean testMode = false;


    /**
     * For example, with apiVersion "/v1" this gives "/mainapp/v1", so getOrderUrl returns baseUrl
     * + "/mainapp/v1/order".
     */
    public static String getVersionPath() {
        return mainAppPath + apiVersion;
    }

    public static String getFaceBuyUrl() {
        return baseUrl + getVersionPath() + "/face/buy";
    }

    public static String getOrderUrl() {
        return baseUrl + getVersionPath() + "/order";
    }

    public static String getAlipayUrl() {
        return baseUrl + getVersionPath() + "/pay/alipay";
    }

    public static String getOrderUpdateUrl() {
        return baseUrl + getVersionPath() + "/order/update";
    }


    public static String getInvoiceUrl() {
        return baseUrl + getVersionPath() + "/order/invoice";
    }

    public static String getPayReturnUrl() {
        return baseUrl + getVersionPath() + "/pay/payReturn";
    }

    public static String getOrderSyncUrl() {
        return baseUrl + getVersionPath() + "/order/update";
    }

    public static String getWechatPayUrl() {
        return baseUrl + getVersionPath() + "/pay/wechat";
    }

    public static String getOrderDetailUrl() {
        return baseUrl + getVersionPath() + "/order/detail";
    }

    public static void setBaseUrl(boolean debugMode, String url) {
        // testMode must be set before loadBaseUrl, because updateVersionPath reads it to choose
        // the version.
        UrlConstants.testMode = debugMode;
        loadBaseUrl(url);
        LogUtil.d("ZGUrlConstants", "BASE_URL:" + UrlConstants.baseUrl);
    }

    /**
     * Acts only in test mode. If a saved base URL differs from the passed default, it switches to
     * "/v1" and turns test mode off; if they are equal, it uses "/v4". Outside test mode
     * apiVersion is left unchanged.
     */
    private static void updateVersionPath(String url) {
        if (isTestMode()) {
            if (!TextUtils.equals(baseUrl, url)) {
                apiVersion = "/v1";
                testMode = false;
            } else {
                apiVersion = "/v4";
            }
        }
        LogUtil.d("ZGUrlConstants", "URL_V:" + apiVersion);
    }

    private static void loadBaseUrl(String def) {
        // A saved override wins over the default, and an empty saved value falls back to def on
        // the next line.
        baseUrl = (String) SpUtil.get("base_url", def, debugSpName);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = def;
        }
        LogUtil.d("ZGUrlConstants static", "BASE_URL:" + UrlConstants.baseUrl);
        // This must run after baseUrl is assigned, since the version choice compares the loaded
        // baseUrl with the default.
        updateVersionPath(def);
    }
}
