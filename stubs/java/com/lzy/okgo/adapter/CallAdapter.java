/*
 * Stand-in for OkGo's CallAdapter (com.lzy.okgo.adapter.CallAdapter): turns a request into
 * another form, e.g. an RxJava Observable (ObservableBody, ObservableResult).
 */
package com.lzy.okgo.adapter;

import com.lzy.okgo.request.base.Request;

public interface CallAdapter<T, E> {
    E adapt(Request<T, ?> request);
}
