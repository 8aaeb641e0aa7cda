/*
 * Base RxJava observer that shows an optional dialog when subscribed and dismisses it on each
 * item, on completion and on error. onError sorts the failure into onResultError, onEntityError or
 * printError, then calls onComplete so the dialog is dismissed on failure too. Subclasses override
 * those hooks, and a null DialogHolder skips the dialog steps.
 */
package com.lanvifen.bingo.httpPlus.observer;

import com.lanvifen.bingo.entity.ErrorEntityNew;
import com.lanvifen.bingo.httpPlus.callback.DialogHolder;
import com.lanvifen.http.okgoclient.exception.ResultException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.EndConsumerHelper;

public abstract class RequestObserver<T> implements Observer<T> {
    protected DialogHolder dialogHolder;
    private Disposable disposable;

    public RequestObserver(DialogHolder dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    public RequestObserver() {

    }

    public void showDialog() {
        if (dialogHolder != null) {
            dialogHolder.show();
        }
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // validate accepts only the first subscription; a repeat one is disposed and reported, and
        // the dialog is not shown again.
        if (EndConsumerHelper.validate(this.disposable, d, getClass())) {
            disposable = d;
            showDialog();
        }
    }

    @Override
    public void onComplete() {
        if (dialogHolder != null) {
            dialogHolder.dismiss();
        }
    }

    @Override
    public void onError(Throwable e) {

        if (e instanceof ResultException) {
            onResultError((ResultException) e);
        } else if (e instanceof EntityException) {
            onEntityError(((EntityException) e).getEntity());
        } else {
            printError(e);
        }
        onComplete();
    }

    /**
     * onError 收到 ResultException 时回调
     */
    public void onResultError(ResultException e) {

    }

    /**
     * onError 收到 EntityException 时回调
     */
    public void onEntityError(ErrorEntityNew e) {

    }

    @Override
    public void onNext(T t) {
        // A subclass that overrides onNext without calling super leaves dismissal to onComplete or
        // onError.
        if (dialogHolder != null) {
            dialogHolder.dismiss();
        }
    }


    public void printError(Throwable e) {
        e.printStackTrace();
    }
}
