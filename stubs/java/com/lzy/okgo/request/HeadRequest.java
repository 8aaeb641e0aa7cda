/*
 * Stand-in for OkGo's HeadRequest (com.lzy.okgo.request.HeadRequest).
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class HeadRequest<T> extends Request<T, HeadRequest<T>> {
    public HeadRequest(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "HEAD";
    }
}
