/*
 * Stand-in for OkRx2's ObservableBody (com.lzy.okrx2.adapter.ObservableBody): an Observable that
 * runs the request when subscribed and emits the converted body; failures go to onError.
 */
package f.e.b.a;

import io.reactivex.Observable;
import okhttp3.Call;

public class b<T> implements f.e.a.b.c<T, Observable<T>> {
    @Override
    public Observable<T> adapt(final f.e.a.k.f.d_2<T, ?> request) {
        return Observable.create(emitter -> {
            Call call = request.newCall();
            emitter.setCancellable(call::cancel);
            f.e.a.j.d_2<T> response = request.execute(call);
            if (response.d() != null) {
                emitter.tryOnError(response.d());
            } else {
                emitter.onNext(response.a());
                emitter.onComplete();
            }
        });
    }
}
