// Stand-in for OkGo 3's GetRequest (com.lzy.okgo, not on Maven Central): an HTTP GET request.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super("GET", url);
    }
}
