/*
 * Derives companion API and web hosts from UrlConstants.baseUrl. UrlConstants.setBaseUrl must run
 * first; until then baseUrl is empty, and both getters fall through to their default
 * production-side hosts.
 */
package com.fenlanor.community;

import android.text.TextUtils;

public class ApiHosts {
    public static final String prodApiUrl = "http://adapi.vendor.example";
    public static final String prodRetryApiUrl = "http://r-adapi.vendor.example";
    public static final String testApiUrl = "http://adapi.test.vendor-lab.example";
    public static final String devApiUrl = "http://adapi.dev.vendor-lab.example";

    /**
     * Substrings are checked in order, so the first match wins: a base URL containing both "phapi"
     * and "test" gets the retry host. A base URL matching none of them, including the empty
     * default, gets the production host.
     */
    public static String getApiBaseUrl() {
        if (UrlConstants.baseUrl.contains("phapi")) {
            return prodRetryApiUrl;
        } else if (UrlConstants.baseUrl.contains("test")) {
            return testApiUrl;
        } else if (UrlConstants.baseUrl.contains("dev")) {
            return devApiUrl;
        } else {
            return prodApiUrl;
        }
    }

    public static String getWebBaseUrl() {
        String WebBaseUrl;
        // Only an exact match on the production API URL selects the primary web host; every other
        // base URL selects the retry web host.
        WebBaseUrl = TextUtils.equals(UrlConstants.baseUrl, "https://api.vendor.example") ?
                "http://m.vendor.example" : "http://r-m.vendor.example";
        if(TextUtils.equals("wuye","client_one")){
            WebBaseUrl="https://m.client-one.example";
        }else if(TextUtils.equals("wuye","client_two")){
            WebBaseUrl="client-two-m.vendor.example:8090";
        }
        return WebBaseUrl;
    }
}
