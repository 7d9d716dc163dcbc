// Stand-in for OkGo 3's StringCallback (com.lzy.okgo, not on Maven Central): the body as text.
package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

public abstract class StringCallback implements Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
