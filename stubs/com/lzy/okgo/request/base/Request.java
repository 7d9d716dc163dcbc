// Stand-in for OkGo 3's Request (com.lzy.okgo, not on Maven Central): builds one okhttp3 call.
// GET sends params in the query; POST, PUT and DELETE send a JSON body (upJson), a multipart body
// (when a file is added) or a form body. A 404 or 5xx status is an error; other statuses go to
// convertResponse and onSuccess.
package com.lzy.okgo.request.base;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    private final String method;
    private final String url;
    private Object tag;
    private final HttpHeaders headers = new HttpHeaders();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private String json;

    protected Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        if (headers != null) this.headers.headersMap.putAll(headers.headersMap);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) this.params.put(e.getKey(), e.getValue());
            }
        }
        return (R) this;
    }

    public R params(String key, File file) {
        if (key != null && file != null) files.put(key, file);
        return (R) this;
    }

    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    private okhttp3.Request build() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
        for (Map.Entry<String, String> h : headers.headersMap.entrySet()) builder.header(h.getKey(), h.getValue());
        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) urlBuilder.addQueryParameter(p.getKey(), p.getValue());
            return builder.url(urlBuilder.build()).get().build();
        }
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(MediaType.get("application/json;charset=utf-8"), json);
        } else if (!files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : params.entrySet()) multipart.addFormDataPart(p.getKey(), p.getValue());
            for (Map.Entry<String, File> f : files.entrySet()) {
                String type = URLConnection.guessContentTypeFromName(f.getValue().getName());
                multipart.addFormDataPart(f.getKey(), f.getValue().getName(), RequestBody.create(
                        MediaType.get(type != null ? type : "application/octet-stream"), f.getValue()));
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) form.add(p.getKey(), p.getValue());
            body = form.build();
        }
        return builder.url(url).method(method, body).build();
    }

    /**
     * This stub sends only this request's own headers and params. OkGo's global common headers and
     * params, its cache modes and its retries of failed calls are absent here.
     */
    public void execute(final Callback<T> callback) {
        final Handler delivery = OkGo.getInstance().getDelivery();
        delivery.post(() -> {
            callback.onStart(this);
            Call call;
            try {
                call = OkGo.getInstance().getOkHttpClient().newCall(build());
            } catch (RuntimeException e) {
                deliver(callback, new Response<>(null, e, null), false);
                return;
            }
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (!call.isCanceled()) deliver(callback, new Response<>(null, e, null), false);
                }

                @Override
                public void onResponse(Call call, okhttp3.Response raw) {
                    try {
                        int code = raw.code();
                        if (code == 404 || code >= 500) {
                            deliver(callback, new Response<>(null, new IOException("HTTP " + code + " " + raw.message()), raw), false);
                            return;
                        }
                        T body = callback.convertResponse(raw);
                        deliver(callback, new Response<>(body, null, raw), true);
                    } catch (Throwable t) {
                        if (!call.isCanceled()) deliver(callback, new Response<>(null, t, raw), false);
                    } finally {
                        raw.close();
                    }
                }
            });
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response, final boolean success) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (success) callback.onSuccess(response);
            else callback.onError(response);
            callback.onFinish();
        });
    }
}
