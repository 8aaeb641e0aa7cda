/*
 * Stand-in for OkRx2's ObservableBody (com.lzy.okrx2.adapter.ObservableBody): an Observable that
 * runs the request when subscribed and emits the converted body; failures go to onError.
 */
package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import io.reactivex.Observable;
import okhttp3.Call;

public class ObservableBody<T> implements CallAdapter<T, Observable<T>> {
    @Override
    public Observable<T> adapt(final Request<T, ?> request) {
        return Observable.create(emitter -> {
            Call call = request.newCall();
            emitter.setCancellable(call::cancel);
            Response<T> response = request.execute(call);
            if (response.getException() != null) {
                emitter.tryOnError(response.getException());
            } else {
                emitter.onNext(response.body());
                emitter.onComplete();
            }
        });
    }
}
