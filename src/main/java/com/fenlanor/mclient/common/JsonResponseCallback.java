/*
 * Turns an OkGo string response into ZghlStateListener calls. The body is parsed as OkHttpResult;
 * code 200 yields onSuccess with the decoded content, data or msg; 1006 on a first attempt asks
 * SessionManager to refresh the token and then resends the request captured in onStart; 1086 and
 * 1087 start re-authorization and send a "need_relogin" message before reporting the error; any
 * other code, or an unusable body, ends in onError.
 */
package com.fenlanor.mclient.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.OkHttpResult;
import com.fenlanor.mclient.http.HttpRequestManager;

public class JsonResponseCallback extends StringCallback {
    private ZghlStateListener stateListener;
    /**
     * 0 allows one token-refresh retry; any other value, given through the second constructor or
     * set when the retry starts, sends 1006 straight to onError.
     */
    private int callbackType  = 0;
    /**
     * The request this callback belongs to, sent once more after a token refresh.
     */
    private Request<String, ? extends Request> request;

    public JsonResponseCallback(ZghlStateListener stateListener) {
        this.stateListener = stateListener;
    }
    public JsonResponseCallback(int callbackType, ZghlStateListener stateListener) {
        this.callbackType = callbackType;
        this.stateListener = stateListener;
    }

    @Override
    public void onStart(Request<String, ? extends Request> request) {
        // Must have run before onSuccess for the retry to have a request to resend; OkGo calls it
        // when the request starts.
        this.request = request;
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        if (stateListener != null) {
            stateListener.onError(response.code(), response.getException().getMessage());
        }
    }

    @Override
    public void onSuccess(Response<String> response) {
        OkHttpResult okHttpResult = null;
        try {
            // A malformed body and a body that parses to null both end in onError(-1, UN_ERROR).
            okHttpResult = JSON.parseObject(response.body(), OkHttpResult.class);
        } catch (Exception e) {
            if (stateListener != null) {
                stateListener.onError(-1, ResultCode.UN_ERROR);
            }
            return;
        }
        if (okHttpResult == null) {
            if (stateListener != null) {
                stateListener.onError(-1, ResultCode.UN_ERROR);
            }
            return;
        }
        if (okHttpResult.getCode() == 200) {
            if (stateListener != null) {
                String content = "";
                // Order of preference: content decoded by the interceptor, then data, then msg,
                // else ""; with an interceptor but empty content, data is still used.
                if (SessionManager.getInstance().getInterceptor() != null && !TextUtils.isEmpty(okHttpResult.getContent())) {
                    content = SessionManager.getInstance().getInterceptor().decodeContent(okHttpResult.getContent());
                } else if (!TextUtils.isEmpty(okHttpResult.getData())) {
                    content = okHttpResult.getData();
                } else if (!TextUtils.isEmpty(okHttpResult.getMsg())) {
                    content = okHttpResult.getMsg();
                }
                // The code passed on is always 200 here.
                stateListener.onSuccess(okHttpResult.getCode(), content);
            }
        } else if (okHttpResult.getCode() == 1006 && callbackType==0) {
            // After a successful token refresh the same request is sent again with the new token
            // (a second 1006 is then a plain error); otherwise the listener gets the error. The + ""
            // turns a null msg into the text "null".
            SessionManager.getInstance().refreshTokenThenRetry(new ZghlStateListener() {
                @Override
                public void onSuccess(int code, String data) {
                    // Set before resending so that a second 1006 from the retried request falls to
                    // the plain-error branch instead of refreshing again.
                    callbackType = 1;
                    HttpRequestManager.getInstance(); // puts the new login token into commonHeaders
                    request.headers(HttpRequestManager.commonHeaders).execute(JsonResponseCallback.this);
                }

                @Override
                public void onError(int code, String msg) {
                    if (stateListener != null) {
                        stateListener.onError(code, msg);
                    }
                }
            }, okHttpResult.getCode(), okHttpResult.getMsg()+"");
        } else if (okHttpResult.getCode() == 1086 || okHttpResult.getCode() == 1087) {
            //用户重新登录
            ZghlMClient.getInstance().autoOauthorization(null);//重新获取授权
            // The MQTT listener is optional; the state listener below gets the error either way.
            if (ZghlMClient.getInstance().getMqttListener() != null) {
                ZghlMClient.getInstance().getMqttListener().onReceiveMessage("need_relogin", okHttpResult.getMsg() + "");
            }
            if (stateListener != null) {
                stateListener.onError(okHttpResult.getCode(), okHttpResult.getMsg() + "");
            }
        } else {
            if (stateListener != null) {
                stateListener.onError(okHttpResult.getCode(), okHttpResult.getMsg() + "");
            }
        }
    }
    private JsonResponseCallback(){

    }
}
