// Stand-in for OkGo 3's Callback (com.lzy.okgo, not on Maven Central). convertResponse runs on the
// worker thread; every other method runs on the main thread: onStart, then onSuccess or onError,
// then onFinish.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    default void onStart(Request<T, ? extends Request> request) {
    }

    void onSuccess(Response<T> response);

    /**
     * Request in this stub never calls this method, because it has no cache modes, unlike OkGo.
     */
    default void onCacheSuccess(Response<T> response) {
    }

    default void onError(Response<T> response) {
    }

    default void onFinish() {
    }

    default void uploadProgress(Progress progress) {
    }

    default void downloadProgress(Progress progress) {
    }

    T convertResponse(okhttp3.Response response) throws Throwable;
}
