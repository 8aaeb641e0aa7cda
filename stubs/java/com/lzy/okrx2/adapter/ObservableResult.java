/*
 * Stand-in for OkRx2's ObservableResult (com.lzy.okrx2.adapter.ObservableResult): an Observable
 * that runs the request when subscribed and emits a Result; failures become Result errors.
 */
package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.model.Result;
import com.lzy.okgo.request.base.Request;

import io.reactivex.Observable;
import okhttp3.Call;

public class ObservableResult<T> implements CallAdapter<T, Observable<Result<T>>> {
    @Override
    public Observable<Result<T>> adapt(final Request<T, ?> request) {
        return Observable.create(emitter -> {
            Result<T> result;
            try {
                Call call = request.newCall();
                emitter.setCancellable(call::cancel);
                Response<T> response = request.execute(call);
                result = response.getException() != null ? Result.<T>error(response.getException()) : Result.response(response);
            } catch (RuntimeException e) {
                result = Result.error(e);
            }
            emitter.onNext(result);
            emitter.onComplete();
        });
    }
}
