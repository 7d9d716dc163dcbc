/*
 * Wraps a cloud database's REST endpoints: an OData-style path for querying and inserting rows,
 * and a model path for updating and deleting them by id. The rows cover ad membership, ad-watch
 * records, task and list tables, seller lookup and phone login. Every request uses one shared
 * static header set. setHeads clears it and writes the Authorization value from getToken, then
 * putHeads adds Content-Type and sometimes Accept and X-Request-Id, so those calls must run in
 * that order just before each request. Results come back asynchronously through ZghlStateListener
 * or, for ad membership, as the stored wx_advip_expires value plus an EventBus event.
 */
package com.fenlanor.openui.wxapi;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.ZghlUtil;
import com.fenlanor.mclient.http.HttpRequestManager;
import com.fenlanor.mclient.util.Base64Util;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.utils.SpUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Every request method reads the static envId and envType when it builds its URL, so changing
 * those fields affects only requests started afterwards.
 */
public class OpenApiClient {

    /**
     * Created by getInstance on first use; the instance has no fields of its own, so all request
     * state lives in the static fields below.
     */
    private static OpenApiClient client;
    private static boolean isDebug = false;
    private static boolean isPrivateMode = false;

    /**
     * Credentials that postToken joins into the Basic authorization header and also sends as form
     * params; init and getToken pass these values, so they must be assigned before the first
     * request.
     */
    public static String secretId = "YOUR_SECRET_ID";
    public static String secretKey = "YOUR_SECRET_KEY";
    /**
     * Becomes the host subdomain of every URL, including the token endpoint and the basehost-based
     * update and delete endpoints.
     */
    public static String envId = "YOUR_ENV_ID";

    /**
     * Table names used by freshAdVip: the project table is filtered by Puid, the personal one by
     * phone.
     */
    public static String adProjectVip = "adProjectVip";
    public static String advip = "advip";

    /**
     * Shared by every request and rebuilt before each one, so each method sets it immediately
     * before its own OkGo call rather than relying on what an earlier request left behind.
     */
    public static HttpHeaders httpHeaders = new HttpHeaders();

    /**
     * Host suffix used only by updateTaokeRecord and deleteTaokeRecord, whose /v1/model paths sit
     * on a different host than the OData queries.
     */
    public static String basehost = "api.tcloudbasegateway.com";
    /**
     * Path segment after /weda/odata/v1/ in the query URLs. addTaoke, createDataRecord and
     * AddADRecord take that segment as a parameter instead, and the update and delete paths fix it
     * to prod.
     */
    public static String envType = "prod";

    private OpenApiClient() {
    }

    //广告会员刷新
    public static void freshAdVip() {
        // An empty or null default project UID selects the personal lookup by phone. Otherwise the
        // project table is queried first, and getadProjectVip itself falls back to the personal
        // lookup when the project row is missing or expired.
        if (TextUtils.isEmpty(ZghlMClient.getInstance().getDefProject_UID())) {
            OpenApiClient.getInstance().getADVip(envId,envType,advip); //广告查询
        } else {
            OpenApiClient.getInstance().getadProjectVip(envId, envType, adProjectVip);//查询项目广告会员
        }
    }

    /**
     * The first call creates the instance and later calls return the same one.
     */
    public static OpenApiClient getInstance() {
        if (null == client) {
            client = new OpenApiClient();
        }
        return client;
    }

    public static void init() {
        // Starts the token request without waiting for it. Requests made before its callback
        // stores the token will get an empty or old token from getToken.
        getInstance().postToken(envId, secretId, secretKey);//token令牌更新
    }

    /**
     * OData 字符串字面量中的单引号需转义为两个单引号
     */
    private static String escapeODataString(String value) {
        // Doubles each single quote so the value stays inside the quoted OData literal, e.g. it's
        // becomes it''s. Null passes through and is then concatenated into the URL as the text
        // null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 免登录请求token
     */
    private void postToken(String env, String secretIds, String secretKeys) {
        // Token endpoint on the regional host built from the env argument; the response carries
        // access_token and expires_in.
        String host = "https://" + env + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        String url = host + "/auth/v1/token/clientCredential";
        String baseStr = secretIds + ":" + secretKeys;
        // The secret id and key are joined with a colon and Base64-encoded, e.g. id a and key b
        // give Basic followed by the encoding of a:b.
        String auth = "Basic " + Base64Util.getInstance().encode(baseStr.getBytes());
        // Replaces every shared header with the Basic credential. When this runs from inside
        // getToken, the caller's own setHeads call then replaces it again with the bearer value.
        setHeads(HttpRequestManager.AUTH_HEADER_NAME, auth);
        putHeads("Content-Type", "application/json");

        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "client_credentials");
        params.put("secretId", secretIds);
        params.put("secretKey", secretKeys);

        // The tag names the request inside OkGo so it can be found or cancelled by that name;
        // several methods below reuse the same tag.
        OkGo.<String>post(url)//
                .headers(httpHeaders)
                .tag("getToken")//
                .params(params)//

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response.body().toString());

                            String token = jsonObject.getString("access_token");
                            // getIntValue yields 0 when expires_in is absent, so the stored expiry
                            // equals now and the next getToken call requests a fresh token.
                            int expires = jsonObject.getIntValue("expires_in");
                            SpUtil.put("wx_oauth_token", token);
                            // expires_in is in seconds and the stored expiry in epoch
                            // milliseconds; e.g. 7200 stores now plus 7,200,000 ms, which is the
                            // value getToken compares against the clock.
                            SpUtil.put("wx_oauth_expires", System.currentTimeMillis() + expires * 1000);
                        } catch (Exception e) {
                            // A malformed body leaves the previous token and expiry as they were,
                            // so getToken keeps starting new token requests while the stored
                            // expiry is in the past.
                            LogUtil.e("OpenApiClient", "postToken parse error: " + e.getMessage());
                        }


                    }
                });
    }

    public static void putHeads(String name, String value) {
        // Adds or overwrites one header and keeps the others. It must come after setHeads, which
        // would otherwise erase it.
        httpHeaders.put(name, value);
    }

    public static void setHeads(String name, String value) {
        // Clearing drops headers left by an earlier request, such as X-Request-Id or the Basic
        // credential written by postToken.
        httpHeaders.clear();
        httpHeaders.put(name, value);
    }

    /**
     * Queries this app package's ad records created since local midnight, newest first and at most
     * 1000. The raw body reaches the listener only on HTTP 200.
     */
    public void getADRecord(ZghlStateListener listener) {
        String host = "https://" + envId + ".ap-shanghai.tcb-api.tencentcloudapi.com";

        // 计算今天开始的时间戳 (毫秒)
        Calendar calendar = Calendar.getInstance();
        // For example, 15:42:10.500 on the device becomes 00:00:00.000 of the same date in the
        // device time zone, so the window follows the local day rather than UTC.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayStart = calendar.getTimeInMillis();

        // 构建查询条件：按 client_app_name 过滤，只查今天的记录
        String filter = "client_app_name eq '" + ZghlUtil.getPackage() + "' and " +
                        "createdAt gt " + todayStart;

        // 直接拼接 URL
        String url = host + "/weda/odata/v1/" + envType + "/guanggaotong?" +
                    "$filter=" + filter +
                    "&$top=1000" +
                    "&$orderby=createdAt desc";

        LogUtil.d("OpenApiClient", "getADRecord URL: " + url);
        LogUtil.d("OpenApiClient", "todayStart timestamp: " + todayStart);
        Map<String, String> params = new HashMap<String, String>();

        // getToken is evaluated before setHeads runs and may start postToken, which rewrites the
        // shared headers. setHeads then clears them and writes the bearer value for this request.
        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");

        OkGo.<String>get(url)
                .headers(httpHeaders)
                .tag("getADRecord")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        LogUtil.d("OpenApiClient", "getADRecord success code: " + code);

                        // Other success codes, such as 204, reach the listener as errors carrying
                        // that code.
                        if (code == 200) {
                            String body = response.body();
                            listener.onSuccess(code, body);
                        } else {
                            LogUtil.e("OpenApiClient", "getADRecord failed with code: " + code);
                            listener.onError(code, "HTTP " + code + " - 请求失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                        int code = response.code();
                        // Without an exception the listener gets a fixed fallback message in place
                        // of the exception text.
                        String error = null != response.getException() ? response.getException().getMessage() : "未知错误";
                        LogUtil.e("OpenApiClient", "getADRecord error code: " + code + ", msg: " + error);
                        // A 401 zeroes the stored expiry and empties the token, so the next
                        // getToken call starts a new postToken. This request itself is not
                        // retried, and the listener still gets the error.
                        if (code == 401) {

                            LogUtil.e("OpenApiClient", "Token 已过期或无效，尝试重新获取 Token");
                            SpUtil.put("wx_oauth_expires", 0L);
                            SpUtil.put("wx_oauth_token","");
                        }
                        listener.onError(code, error);
                    }
                });
    }

    /**
     * Reads the membership row for the user's phone, stores its extime as wx_advip_expires, then
     * posts the membership event. The env, envType and table arguments come from the caller; the
     * envType parameter hides the static field of the same name.
     */
    public void getADVip(String env, String envType, String table) {
        String phone = ZghlMClient.getInstance().getUserPhone();
        String host = "https://" + env + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        String url = host + "/weda/odata/v1/" + envType + "/" + table;
        String filter = "?$filter=phone eq '" + escapeODataString(phone) + "'";
        url += (filter);
        LogUtil.d("OpenApiClient getADVip " + phone);
        Map<String, String> params = new HashMap<String, String>();

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");

        OkGo.<String>get(url)
                .headers(httpHeaders)
                .tag("getADVip")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response.body());

                            if (null != jsonObject) {
                                JSONArray extime = jsonObject.getJSONArray("value");
                                if (null != extime && !extime.isEmpty()) {
                                    // Every row that has an extime writes the same key, so with
                                    // several rows the last one's value is kept. Rows without
                                    // extime are skipped.
                                    for (int i = 0; i < extime.size(); i++) {
                                        Double limitDays = extime.getJSONObject(i).getDouble("extime");
                                        if (null != limitDays) {
                                            // extime is read as a double and truncated toward zero
                                            // to a long, e.g. 1.7e12 is stored as 1700000000000.
                                            long extimeDouble = (long) limitDays.doubleValue();
                                            LogUtil.d("OpenApiClient onSuccess getADVip Extime: " + extimeDouble);
                                            SpUtil.put("wx_advip_expires", extimeDouble);
                                        }
                                    }
                                }
                            } else {
                                // When parsing yields null, the stored expiry is set one second in
                                // the past, which marks membership as expired. An empty value
                                // array instead leaves the stored expiry unchanged.
                                LogUtil.d("OpenApiClient onSuccess Extime: " + 0);
                                SpUtil.put("wx_advip_expires", System.currentTimeMillis() - 1000L);

                            }
                            // Posted whether or not an expiry was written, so receivers should
                            // re-read wx_advip_expires rather than assume it changed.
                            EventBus.getDefault().post(new EventBusBean<>(0, 11015, ""));

                        } catch (Exception e) {
                            // Parse failures are rethrown from the callback as an unchecked
                            // exception instead of being reported, and in that case no event is
                            // posted.
                            throw new RuntimeException(e);
                        }


                    }


                });
    }

    /**
     * Looks up the membership row whose Puid equals the default project UID, held in the local
     * named phone. It either stores that row's expiry or hands over to the personal phone lookup.
     */
    public void getadProjectVip(String envId, String envType, String table) {
        String phone = ZghlMClient.getInstance().getDefProject_UID();
        String host = "https://" + envId + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        String url = host + "/weda/odata/v1/" + envType + "/" + table;
        String filter = "?$filter=Puid eq '" + escapeODataString(phone) + "'";
        url += (filter);
        LogUtil.d("OpenApiClient adProjectVip " + phone);
        Map<String, String> params = new HashMap<String, String>();

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");

        OkGo.<String>get(url)
                .headers(httpHeaders)
                .tag("getADVip")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        boolean returnFlag = false;
                        try {
                            JSONObject jsonObject = JSON.parseObject(response.body());

                            if (null != jsonObject) {
                                JSONArray extime = jsonObject.getJSONArray("value");
                                if (null != extime && !extime.isEmpty()) {
                                    // Set as soon as the array has rows, even if none of them
                                    // carries extime. In that case no expiry is stored, but the
                                    // event at the end is still posted.
                                    returnFlag = true;
                                    for (int i = 0; i < extime.size(); i++) {
                                        Double extimeDouble = extime.getJSONObject(i).getDouble("extime");
                                        if (null != extimeDouble) {
                                            long ee = (long) extimeDouble.doubleValue();
                                            LogUtil.d("OpenApiClient adProjectVip onSuccess Extime: " + ee);
                                            // Only the first row with an extime is used, because
                                            // of the break below. An expiry at or before now
                                            // starts the personal lookup, which writes its own
                                            // expiry. A future expiry, e.g. now plus one day, is
                                            // stored directly.
                                            if (ee <= System.currentTimeMillis()) {
                                                OpenApiClient.this.getADVip(envId, envType, OpenApiClient.advip);
                                            } else {
                                                SpUtil.put("wx_advip_expires", ee);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }


                            // With no rows, the personal lookup decides membership. Returning here
                            // leaves the event to that lookup, so it is posted only once on this
                            // path.
                            if (!returnFlag) {
                                LogUtil.d("OpenApiClient adProjectVip no data, fallback to getADVip");
                                OpenApiClient.this.getADVip(envId, envType, OpenApiClient.advip);
                                return;
                            }
                            // Also reached after the expired-project fallback above. On that path
                            // 11015 is posted now, and getADVip posts it again when its own
                            // response arrives.
                            EventBus.getDefault().post(new EventBusBean<>(0, 11015, ""));


                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }


                    }
                });
    }

    public void getAllTaskAdRecoord(ZghlStateListener zghlStateListener, String globalUUID) {

        String host = "https://" + envId + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        String url = host + "/weda/odata/v1/" + envType + "/wdggrwjl" +
                "?$top=50&$select=_id,openId,prizeName&$orderby=_id desc";

        Map<String, String> params = new HashMap<String, String>();

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");

        OkGo.<String>get(url)
                .headers(httpHeaders)
                .tag("getTaskAdRecoord")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Network failures carry the exception text; without an exception the
                        // listener gets a fixed fallback message.
                        zghlStateListener.onError(response.code(), null != response.getException() ? response.getException().getMessage() : "未知错误");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        String body = response.body();
                        zghlStateListener.onSuccess(code, body);


                    }
                });
    }
    /**
     * Lists visible found_classify rows, at most 30, in ascending sort order, and hands back the
     * raw body with its status code.
     */
    public void getFound(ZghlStateListener zghlStateListener) {

        String host = "https://" + envId + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        String url = host + "/weda/odata/v1/" + envType + "/found_classify" + "?$filter=isshow eq true&$top=30&$orderby=sort asc";

        Map<String, String> params = new HashMap<String, String>();

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");

        OkGo.<String>get(url)
                .headers(httpHeaders)
                .tag("getFound")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        zghlStateListener.onError(response.code(), null != response.getException() ? response.getException().getMessage() : "未知错误");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        String body = response.body();
                        zghlStateListener.onSuccess(code, body);


                    }
                });
    }
    /**
     * Same query shape and callback handling as getFound, applied to my_classify.
     */
    public void getMy(ZghlStateListener zghlStateListener) {

        String host = "https://" + envId + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        String url = host + "/weda/odata/v1/" + envType + "/my_classify" + "?$filter=isshow eq true&$top=30&$orderby=sort asc";

        Map<String, String> params = new HashMap<String, String>();

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");

        OkGo.<String>get(url)
                .headers(httpHeaders)
                .tag("getMy")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        zghlStateListener.onError(response.code(), null != response.getException() ? response.getException().getMessage() : "未知错误");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        String body = response.body();
                        zghlStateListener.onSuccess(code, body);


                    }
                });
    }

    /**
     * 获取自己的广告观看记录
     */
    public void getMyTaskAdRecoord(ZghlStateListener zghlStateListener, String globalUUID) {

        // Filters wdggrwjl by openId equal to globalUUID and returns up to 1000 rows with only _id
        // and openId. A null globalUUID is escaped to null and compared as the literal text null.
        String host = "https://" + envId + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        String url = host + "/weda/odata/v1/" + envType + "/wdggrwjl" + "?$filter=openId eq '" + escapeODataString(globalUUID) + "'&$top=1000&$select=_id,openId";

        Map<String, String> params = new HashMap<String, String>();

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");

        OkGo.<String>get(url)
                .headers(httpHeaders)
                .tag("getTaskAdRecoord")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        zghlStateListener.onError(response.code(), null != response.getException() ? response.getException().getMessage() : "未知错误");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        String body = response.body();
                        zghlStateListener.onSuccess(code, body);


                    }
                });
    }
    /**
     * 按名称查询商家
     */
    public void getProjectSeller(ZghlStateListener zghlStateListener, String Extime) {

        // The Extime argument is matched against the seller name. The filter also requires status
        // true and returns at most one row with id, contact_mobile and name.
        String host = "https://" + envId + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        String url = host + "/weda/odata/v1/" + envType + "/seller" + "?$filter=status eq true and name eq '"+ escapeODataString(Extime)+"'&$top=1&$select=id,contact_mobile,name";

        Map<String, String> params = new HashMap<String, String>();

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");

        OkGo.<String>get(url)
                .headers(httpHeaders)
                .tag("getTaskAdRecoord")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        zghlStateListener.onError(response.code(), null != response.getException() ? response.getException().getMessage() : "未知错误");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        String body = response.body();
                        zghlStateListener.onSuccess(code, body);


                    }
                });
    }
    public void getTaoke(ZghlStateListener zghlStateListener, String globalUUID, String prizeName) {

        String host = "https://" + envId + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        String url = host + "/weda/odata/v1/" + envType + "/my_taoke" + "?$filter=isshow eq true&$top=200&$orderby=count desc";
        // Chooses one of three queries. A non-null globalUUID filters by openId; otherwise a
        // non-null prizeName filters by prizeName; with both null it lists up to 200 visible rows.
        // Only that default query carries $top, and all three sort by count descending.
        if (globalUUID != null) {
            url = host + "/weda/odata/v1/" + envType + "/my_taoke" +
                    "?$filter=openId eq '" + escapeODataString(globalUUID) + "'&$orderby=count desc";
        } else if (prizeName != null) {
            url = host + "/weda/odata/v1/" + envType + "/my_taoke" + "?$filter=prizeName eq '" + escapeODataString(prizeName) + "'&$orderby=count desc";
        }

        Map<String, String> params = new HashMap<String, String>();
        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");

        OkGo.<String>get(url)
                .headers(httpHeaders)
                .tag("getTaoke")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        zghlStateListener.onError(response.code(), null != response.getException() ? response.getException().getMessage() : "未知错误");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        String body = response.body();
                        zghlStateListener.onSuccess(code, body);


                    }
                });
    }
    /**
     * Lists visible wdggrw task rows, at most 30, in ascending sort order.
     */
    public void getTaskAd(ZghlStateListener zghlStateListener) {

        String host = "https://" + envId + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        String url = host + "/weda/odata/v1/" + envType + "/wdggrw" + "?$filter=isshow eq true&$top=30&$orderby=sort asc";

        Map<String, String> params = new HashMap<String, String>();

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");

        OkGo.<String>get(url)
                .headers(httpHeaders)
                .tag("getTaskAd")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        zghlStateListener.onError(response.code(), null != response.getException() ? response.getException().getMessage() : "未知错误");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        String body = response.body();
                        zghlStateListener.onSuccess(code, body);


                    }
                });
    }
    /**
     * Returns the stored token type (default Bearer) and the token joined by a space, e.g. "Bearer
     * abc". When the stored expiry is missing or already past, it starts postToken but does not
     * wait, so this call still returns the old value; with no token stored yet it returns Bearer
     * followed only by a space.
     */
    public String getToken() {
        if ((long) SpUtil.get("wx_oauth_expires", 0L) <= System.currentTimeMillis()) {
            OpenApiClient.getInstance().postToken(envId, secretId, secretKey);//token令牌更新
        }

        return (String) SpUtil.get("token_type", "Bearer") +" "  +(String) SpUtil.get("wx_oauth_token", "");
    }

    /**
     * Inserts jsonData as one record at /weda/odata/v1/{env}/{collection}. Success means HTTP 201
     * plus a non-empty _id in the body. A missing _id or an unparseable body reaches the listener
     * as an error with code -1.
     */
    public void addTaoke(String env, String collection, JSONObject jsonData, ZghlStateListener zghlStateListener) {

        String host = "https://" + envId + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        String url = host + "/weda/odata/v1/" + env + "/" + collection;

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");
        //追加一个请求头表示请求ID
        putHeads("X-Request-Id", "req-" + System.currentTimeMillis());

        OkGo.<String>post(url)
                .headers(httpHeaders)
                .tag("addTaoke")
                .upJson(jsonData.toJSONString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        String body = response.body();
                        // Any other success code is reported as an error; e.g. a 200 reaches the
                        // listener as "Create record failed" with code 200.
                        if (code == 201) {
                            // 判断返回结果是否有效（例如检查 _id 字段是否存在）
                            try {
                                com.alibaba.fastjson.JSONObject responseJson = com.alibaba.fastjson.JSONObject.parseObject(body);
                                String recordId = responseJson.getString("_id");
                                LogUtil.d("OpenApiClient addTaoke _id=" + recordId);

                                if (recordId != null && !recordId.isEmpty()) {
                                    zghlStateListener.onSuccess(code, body);
                                } else {
                                    // 返回成功但数据无效
                                    zghlStateListener.onError(-1, "Invalid response data");
                                }
                            } catch (Exception e) {
                                // 解析失败
                                zghlStateListener.onError(-1, "Parse response error");
                            }
                        }else {
                            zghlStateListener.onError(code, "Create record failed");
                        }

                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtil.e("OpenApiClient addTaoke error=" + response.getException().getMessage());
                        zghlStateListener.onError(response.code(), response.getException().getMessage());
                    }
                });
    }

    /**
     * 创建一条数据记录到指定数据表
     *
     * @param project_uid  项目UID或环境ID
     * @param collection   集合/表名名称
     * @param jsonData     要创建的记录数据（JSON格式）
     * @param zghlStateListener 回调监听器
     */
    public void createDataRecord(String project_uid, String collection, JSONObject jsonData, ZghlStateListener zghlStateListener) {
        // Same flow as addTaoke, except that project_uid becomes the path segment after
        // /weda/odata/v1/ where the query methods use envType.
        String host = "https://" + envId + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        String url = host + "/weda/odata/v1/" + project_uid + "/" + collection;

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");
        //追加一个请求头表示请求ID
        putHeads("X-Request-Id", "req-" + System.currentTimeMillis());

        OkGo.<String>post(url)
                .headers(httpHeaders)
                .tag("createDataRecord")
                .upJson(jsonData.toJSONString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        String body = response.body();
                        if (code == 201) {
                            // 判断返回结果是否有效（例如检查 _id 字段是否存在）
                            try {
                                com.alibaba.fastjson.JSONObject responseJson = com.alibaba.fastjson.JSONObject.parseObject(body);
                                String recordId = responseJson.getString("_id");
                                LogUtil.d("OpenApiClient createDataRecord _id=" + recordId);

                                if (recordId != null && !recordId.isEmpty()) {
                                    zghlStateListener.onSuccess(code, body);
                                } else {
                                    // 返回成功但数据无效
                                    zghlStateListener.onError(-1, "Invalid response data");
                                }
                            } catch (Exception e) {
                                // 解析失败
                                zghlStateListener.onError(-1, "Parse response error");
                            }
                        } else {
                            zghlStateListener.onError(code, "Create record failed");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtil.e("OpenApiClient createDataRecord error=" + response.getException().getMessage());
                        zghlStateListener.onError(response.code(), response.getException().getMessage());
                    }
                });
    }


    /**
     * 添加广告服务记录到指定数据表
     *
     * @param project_uid  项目UID或环境ID
     * @param collection   集合/表名名称
     * @param jsonData     要创建的记录数据（JSON格式）
     * @param zghlStateListener 回调监听器
     */
    public void AddADRecord(String project_uid, String collection, JSONObject jsonData, ZghlStateListener zghlStateListener) {
        // Request and response handling are identical to createDataRecord, including the tag and
        // the log text, so log lines and tag lookups cannot tell the two apart.
        String host = "https://" + envId + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        String url = host + "/weda/odata/v1/" + project_uid + "/" + collection;

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");
        //追加一个请求头表示请求ID
        putHeads("X-Request-Id", "req-" + System.currentTimeMillis());

        OkGo.<String>post(url)
                .headers(httpHeaders)
                .tag("createDataRecord")
                .upJson(jsonData.toJSONString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        String body = response.body();
                        if (code == 201) {
                            // 判断返回结果是否有效（例如检查 _id 字段是否存在）
                            try {
                                com.alibaba.fastjson.JSONObject responseJson = com.alibaba.fastjson.JSONObject.parseObject(body);
                                String recordId = responseJson.getString("_id");
                                LogUtil.d("OpenApiClient createDataRecord _id=" + recordId);

                                if (recordId != null && !recordId.isEmpty()) {
                                    zghlStateListener.onSuccess(code, body);
                                } else {
                                    // 返回成功但数据无效
                                    zghlStateListener.onError(-1, "Invalid response data");
                                }
                            } catch (Exception e) {
                                // 解析失败
                                zghlStateListener.onError(-1, "Parse response error");
                            }
                        } else {
                            zghlStateListener.onError(code, "Create record failed");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtil.e("OpenApiClient createDataRecord error=" + response.getException().getMessage());
                        zghlStateListener.onError(response.code(), response.getException().getMessage());
                    }
                });
    }

    /**
     * 根据记录ID更新数据表中的一条记录
     *
     * @param collection   集合/表名名称
     * @param recordId     要更新的记录ID（_id）
     * @param jsonData     待更新的数据（JSON格式）
     * @param zghlStateListener 回调监听器
     */
    public void updateTaokeRecord(String collection, String recordId, JSONObject jsonData, ZghlStateListener zghlStateListener) {
        // Uses the model API on basehost with prod fixed in the path instead of envType. The
        // update is sent as PUT and counts as a success only on HTTP 200.
        String host = "https://" + envId + "." + basehost;
        String url = host + "/v1/model/prod/" + collection + "/update";

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");
        putHeads("Accept", "application/json");
        putHeads("X-Request-Id", "req-" + System.currentTimeMillis());

        // 请求体: {"filter":{"where":{"_id":{"$eq":recordId}}},"data":jsonData}
        JSONObject filterJson = new JSONObject();
        // Despite its name, dataJson holds the filter's where clause; the record fields go in
        // separately as data.
        JSONObject dataJson = new JSONObject();
        JSONObject whereJson = new JSONObject();
        JSONObject conditionJson = new JSONObject();
        conditionJson.put("$eq", recordId);
        whereJson.put("_id", conditionJson);
        dataJson.put("where", whereJson);
        filterJson.put("filter", dataJson);
        filterJson.put("data", jsonData);

        OkGo.<String>put(url)
                .headers(httpHeaders)
                .tag("updateTaokeRecord")
                .upJson(filterJson.toJSONString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        String body = response.body();
                        if (code == 200) {
                            zghlStateListener.onSuccess(code, body);
                        } else {
                            zghlStateListener.onError(code, "Update record failed with code: " + code);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtil.e("OpenApiClient updateTaokeRecord error=" + response.getException().getMessage());
                        zghlStateListener.onError(response.code(), response.getException().getMessage());
                    }
                });
    }

    /**
     * 根据记录ID删除数据表中的一条记录
     *
     * @param collection   集合/表名名称
     * @param recordId     要删除的记录ID（_id）
     * @param zghlStateListener 回调监听器
     */
    public void deleteTaokeRecord(String collection, String recordId, ZghlStateListener zghlStateListener) {
        String host = "https://" + envId + "." + basehost;
        // The record id forms a path segment, e.g. collection t and id r1 give
        // /v1/model/prod/t/r1/delete. Only HTTP 200 counts as a success.
        String url = host + "/v1/model/prod/" + collection + "/" + recordId + "/delete";

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");
        putHeads("Accept", "application/json");
        putHeads("X-Request-Id", "req-" + System.currentTimeMillis());

        OkGo.<String>delete(url)
                .headers(httpHeaders)
                .tag("deleteTaokeRecord")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        String body = response.body();
                        if (code == 200) {
                            zghlStateListener.onSuccess(code, body);
                        } else {
                            zghlStateListener.onError(code, "Delete record failed with code: " + code);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtil.e("OpenApiClient deleteTaokeRecord error=" + response.getException().getMessage());
                        zghlStateListener.onError(response.code(), response.getException().getMessage());
                    }
                });
    }

    public void wxlogin(ZghlStateListener zghlStateListener,String phone)
    {
        String host = "https://" + envId + ".ap-shanghai.tcb-api.tencentcloudapi.com";
        // Looks up wdmp rows whose phone equals the escaped phone and hands the raw body and code
        // to the listener. Whether a login matched is left to the caller to decide from that body.
        String url = host + "/weda/odata/v1/" + envType +  "/wdmp" + "?$filter=phone eq '"+ escapeODataString(phone)+"'";

        Map<String, String> params = new HashMap<String, String>();

        setHeads(HttpRequestManager.AUTH_HEADER_NAME, getToken());
        putHeads("Content-Type", "application/json");

        OkGo.<String>get(url)
                .headers(httpHeaders)
                .tag("wxlogin")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        zghlStateListener.onError(response.code(), null != response.getException() ? response.getException().getMessage() : "未知错误");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = response.code();
                        String body = response.body();
                        zghlStateListener.onSuccess(code, body);


                    }
                });
    }
}
