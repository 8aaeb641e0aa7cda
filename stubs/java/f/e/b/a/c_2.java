/*
 * Stand-in for OkRx2's ObservableResult (com.lzy.okrx2.adapter.ObservableResult): an Observable
 * that runs the request when subscribed and emits a Result; failures become Result errors.
 */
package f.e.b.a;

import io.reactivex.Observable;
import okhttp3.Call;

public class c_2<T> implements f.e.a.b.c<T, Observable<f.e.a.j.e_2<T>>> {
    @Override
    public Observable<f.e.a.j.e_2<T>> adapt(final f.e.a.k.f.d_2<T, ?> request) {
        return Observable.create(emitter -> {
            f.e.a.j.e_2<T> result;
            try {
                Call call = request.newCall();
                emitter.setCancellable(call::cancel);
                f.e.a.j.d_2<T> response = request.execute(call);
                result = response.d() != null ? f.e.a.j.e_2.<T>error(response.d()) : f.e.a.j.e_2.response(response);
            } catch (RuntimeException e) {
                result = f.e.a.j.e_2.error(e);
            }
            emitter.onNext(result);
            emitter.onComplete();
        });
    }
}
