/*
 * Sends HTTP requests through OkGo from a lazily created singleton. A static HttpHeaders set,
 * commonHeaders, goes on most requests, and getInstance refreshes its authorization entry from
 * SessionManager on every call, so obtaining the instance is also how a new token reaches later
 * requests. The get, delete, post and put methods turn a relative URL into an absolute one with
 * the stored "base_url" and, when SessionManager has an interceptor, pass non-empty parameters
 * through its encodeParams first.
 */
package com.fenlanor.mclient.http;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import com.fenlanor.mclient.common.ApiUrls;
import com.fenlanor.mclient.common.SessionManager;
import com.fenlanor.mclient.util.PrefsStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestManager {

    private static HttpRequestManager instance = null;
    /**
     * Public and writable; getInstance reads it on each call, so a change applies from the next
     * call on.
     */
    public static String AUTH_HEADER_NAME = "authorization";

    /**
     * One set for the whole process: a header added here goes onto every later request that uses
     * it, not only the caller's.
     */
    public static HttpHeaders commonHeaders = new HttpHeaders();

    private HttpRequestManager() {
    }


    public static HttpRequestManager getInstance() {
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                if (instance == null) {
                    instance = new HttpRequestManager();
                }
            }
        }
        // Runs on every call, not just the first; an empty token adds nothing, so a header set
        // earlier stays in place.
        String token = SessionManager.getInstance().getAuthToken(false);
        if (!TextUtils.isEmpty(token)) {
            addHeader(AUTH_HEADER_NAME, token);
        }
        return instance;
    }

    public static void addHeader(String headKey, String headValue) {
        // Replaces any earlier value under the same key.
        commonHeaders.put(headKey, headValue);
    }

    public static void setHeader(String headKey, String headValue) {
        // Clearing first drops every other shared header, the authorization one included, until
        // getInstance adds it again with a non-empty token.
        commonHeaders.clear();
        commonHeaders.put(headKey, headValue);
    }

    /**
     * 取消网络连接
     */
    public void cancel(Object tag) {
        // Cancels every pending request carrying this tag, whichever method started it.
        OkGo.getInstance().cancelTag(tag);
    }

    /**
     * The URL is used as given, with no base-URL prefix and no parameters.
     */
    public <T> void postForFile(final Object tag, String url, final FileCallback httpCallBack) {
        PostRequest postRequest = OkGo.post(url);
        postRequest.tag(tag);
        postRequest.headers(commonHeaders);
        postRequest.execute(httpCallBack);
    }

    public <T> void get(final Object tag, String url, Map<String, String> params, StringCallback httpCallBack) {
        // Any URL not starting with "http" (so http and https both pass) is taken as a path: with
        // "base_url" stored as B, "/notice" becomes B + "/notice"; this also rewrites
        // ApiUrls.baseUrl.
        if (!url.startsWith("http")) {
            ApiUrls.baseUrl = (String) PrefsStore.getOauth("base_url", "");
            url = ApiUrls.baseUrl + url;
        }
        Map<String, String> arrays = new HashMap<>();
        // Encoding happens only with an interceptor and at least one parameter; otherwise params
        // is passed on as given.
        if (SessionManager.getInstance().getInterceptor() != null && params != null && params.size() > 0) {
            arrays = SessionManager.getInstance().getInterceptor().encodeParams(params);
        } else {
            arrays = params;
        }
        GetRequest getRequest = OkGo.get(url);
        getRequest.headers(commonHeaders);
        getRequest.tag(tag);
        getRequest.params(arrays);
        getRequest.execute(httpCallBack);
    }

    /**
     * Same URL handling as get, but parameters always go out unencoded.
     */
    public <T> void getRaw(final Object tag, String url, Map<String, String> params, StringCallback httpCallBack) {
        if (!url.startsWith("http")) {
            ApiUrls.baseUrl = (String) PrefsStore.getOauth("base_url", "");
            url = ApiUrls.baseUrl + url;
        }
        GetRequest getRequest = OkGo.get(url);
        getRequest.headers(commonHeaders);
        getRequest.tag(tag);
        getRequest.params(params);
        getRequest.execute(httpCallBack);
    }


    public <T> void delete(final Object tag, String url, Map<String, String> params, StringCallback httpCallBack) {
        if (!url.startsWith("http")) {
            ApiUrls.baseUrl = (String) PrefsStore.getOauth("base_url", "");
            url = ApiUrls.baseUrl + url;
        }
        Map<String, String> arrays = new HashMap<>();
        if (SessionManager.getInstance().getInterceptor() != null && params != null && params.size() > 0) {
            arrays = SessionManager.getInstance().getInterceptor().encodeParams(params);
        } else {
            arrays = params;
        }
        DeleteRequest deleteRequest = OkGo.delete(url);
        deleteRequest.headers(commonHeaders);
        deleteRequest.tag(tag);
        deleteRequest.params(arrays);
        deleteRequest.execute(httpCallBack);
    }

    /**
     * Only the one given header is sent; commonHeaders, and with it the authorization header, are
     * left out.
     */
    public <T> void getWithHeader(final Object tag, String header, String value, String url, Map<String, String> params, StringCallback httpCallBack) {
        if (!url.startsWith("http")) {
            ApiUrls.baseUrl = (String) PrefsStore.getOauth("base_url", "");
            url = ApiUrls.baseUrl + url;
        }
        GetRequest getRequest = OkGo.get(url);
        getRequest.headers(header, value);
        getRequest.tag(tag);
        getRequest.params(params);
        getRequest.execute(httpCallBack);
    }


    /**
     * Same URL and parameter handling as get, sent as a POST request.
     */
    public <T> void post(final Object tag, String url, Map<String, String> params, StringCallback httpCallBack) {
        if (!url.startsWith("http")) {
            ApiUrls.baseUrl = (String) PrefsStore.getOauth("base_url", "");
            url = ApiUrls.baseUrl + url;
        }
        Map<String, String> arrays = new HashMap<>();
        if (SessionManager.getInstance().getInterceptor() != null && params != null && params.size() > 0) {
            arrays = SessionManager.getInstance().getInterceptor().encodeParams(params);
        } else {
            arrays = params;
        }
        PostRequest postRequest = OkGo.post(url);
        postRequest.headers(commonHeaders);
        postRequest.tag(tag);
        postRequest.params(arrays);
        postRequest.execute(httpCallBack);
    }


    public <T> void put(final Object tag, String url, Map<String, String> params, StringCallback httpCallBack) {
        if (!url.startsWith("http")) {
            ApiUrls.baseUrl = (String) PrefsStore.getOauth("base_url", "");
            url = ApiUrls.baseUrl + url;
        }
        Map<String, String> arrays = new HashMap<>();
        if (SessionManager.getInstance().getInterceptor() != null && params != null && params.size() > 0) {
            arrays = SessionManager.getInstance().getInterceptor().encodeParams(params);
        } else {
            arrays = params;
        }
        PutRequest putRequest = OkGo.put(url);
        putRequest.headers(commonHeaders);
        putRequest.tag(tag);
        putRequest.params(arrays);
        putRequest.execute(httpCallBack);
    }

    /**
     * No base-URL prefix and no parameter encoding; the file goes as the form field "file" beside
     * postParams.
     */
    public <T> void postWithFile(final Object tag, String url, Map postParams, final File file, final StringCallback httpCallBack) {
        PostRequest postRequest = OkGo.post(url);
        postRequest.tag(tag);
        postRequest.headers(commonHeaders);
        postRequest.params(postParams);
        postRequest.params("file", file);
        postRequest.execute(httpCallBack);
    }

}
