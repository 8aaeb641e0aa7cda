/*
 * Applies one identical thread chain to every RxJava source type: upstream work runs on the io
 * scheduler and results are delivered on the Android main thread. The chain is implemented for
 * Observable, Single, Completable, Flowable and Maybe, so compose accepts the transformer for any
 * of them.
 */
package com.lanvifen.http.okgoclient.rx.transforme;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public class SchedulerTransformer<T> implements ObservableTransformer, SingleTransformer, CompletableTransformer, FlowableTransformer, MaybeTransformer {

    /**
     * Each call returns a new, stateless instance; the raw types let it fit compose for any
     * element type.
     */
    public static <T> SchedulerTransformer<T> apply() {
        return new SchedulerTransformer<>();
    }

    @Override
    public ObservableSource apply(Observable upstream) {
        // subscribeOn runs the upstream work, such as the network call, on an io thread, and
        // unsubscribeOn makes disposal happen there as well. observeOn comes last, so only the
        // downstream callbacks switch to the main thread.
        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Mirrors the Observable overload above for the Single type, with the same three arguments.
     */
    @Override
    public SingleSource apply(Single upstream) {
        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public CompletableSource apply(Completable upstream) {
        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Publisher apply(Flowable upstream) {
        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public MaybeSource apply(Maybe upstream) {
        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
