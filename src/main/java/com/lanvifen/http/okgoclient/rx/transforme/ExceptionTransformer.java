/*
 * Gives a reactive source one extra attempt: when it fails, the throwable is dropped and the same
 * upstream is subscribed again. Only the Observable overload implements ObservableTransformer, so
 * that is the one compose uses. The Single, Completable, Flowable and Maybe overloads have to be
 * called directly.
 */
package com.lanvifen.http.okgoclient.rx.transforme;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

public class ExceptionTransformer<T> implements ObservableTransformer {

    /**
     * Returns a new instance each time; the transformer holds no state.
     */
    public static <T> ExceptionTransformer<T> apply() {
        return new ExceptionTransformer<>();
    }

    public SingleSource apply(final Single upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, SingleSource>() {
            @Override
            public SingleSource apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }

    @Override
    public ObservableSource apply(final Observable upstream) {
        // The fallback is the raw upstream, not the wrapped chain, so exactly one resubscription
        // happens. If the second attempt also fails, that error reaches the subscriber. Items
        // emitted before the first failure are not withdrawn.
        return upstream.onErrorResumeNext(new Function<Throwable, ObservableSource>() {
            @Override
            public ObservableSource apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }

    public CompletableSource apply(final Completable upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, CompletableSource>() {
            @Override
            public CompletableSource apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }

    public Publisher apply(final Flowable upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, Publisher>() {
            @Override
            public Publisher apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }

    public MaybeSource apply(final Maybe upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, MaybeSource>() {
            @Override
            public MaybeSource apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }
}
