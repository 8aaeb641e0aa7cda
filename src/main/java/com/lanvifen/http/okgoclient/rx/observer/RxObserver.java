/*
 * Base observer that replaces onError with typed hooks and calls onStart once per accepted
 * subscription. Subclasses override only the hooks they need, and cancel disposes the stored
 * subscription.
 */
package com.lanvifen.http.okgoclient.rx.observer;

import com.lanvifen.http.okgoclient.exception.ErrorEntityException;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.rx.entity.ErrorEntity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.EndConsumerHelper;

/**
 * Rx回调的实现，可以获取直接的实体类类型(Bean)，错误实体类型(ErrorEntity)，网络或后台异常错误类型<ResultException>
 */
public abstract class RxObserver<T> implements Observer<T> {

    private Disposable disposable;

    /**
     * 取消请求
     */
    public final void cancel() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    @Override
    public void onComplete() {
    }

    public void onStart() {
    }

    @Override
    public void onNext(T t) {
    }

    public void onCodeError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onError(Throwable e) {
        // ResultException goes to onNetError, ErrorEntityException goes to onFailed with its
        // entity, and anything else goes to onCodeError. onComplete then runs after errors too, so
        // a subclass can use it as a final step for both outcomes.
        if (e instanceof ResultException) {
            ResultException err = (ResultException) e;
            onNetError(err);
        } else if (e instanceof ErrorEntityException) {
            ErrorEntityException err = (ErrorEntityException) e;
            ErrorEntity entity = err.getErrorEntity();
            onFailed(entity);
        } else {
            onCodeError(e);
        }
        onComplete();
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // validate accepts only the first Disposable; a later one is disposed and reported, and
        // onStart is not called again.
        if (EndConsumerHelper.validate(disposable, d, getClass())) {
            disposable = d;
            onStart();
        }
    }

    /**
     * 获取错误实体 {@link ErrorEntity}
     */
    public void onFailed(ErrorEntity errorEntity) {
    }

    /**
     * 复写进行提示性操作
     */
    public void onNetError(ResultException resultException) {
    }
}
