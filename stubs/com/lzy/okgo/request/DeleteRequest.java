// Stand-in for OkGo 3's DeleteRequest (com.lzy.okgo, not on Maven Central): an HTTP DELETE request.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class DeleteRequest<T> extends Request<T, DeleteRequest<T>> {
    public DeleteRequest(String url) {
        super("DELETE", url);
    }
}
