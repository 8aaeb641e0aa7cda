/*
 * Stand-in for OkGo's AbsCallback (com.lzy.okgo.callback.AbsCallback): empty defaults, so
 * subclasses override only what they need.
 */
package f.e.a.d;

public abstract class a<T> implements b<T> {
    @Override
    public void onStart(f.e.a.k.f.d_2<T, ? extends f.e.a.k.f.d_2> request) {
    }

    @Override
    public void onCacheSuccess(f.e.a.j.d_2<T> response) {
    }

    @Override
    public void onError(f.e.a.j.d_2<T> response) {
        if (f.e.a.l.d_2.isDebug() && response.d() != null) response.d().printStackTrace();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void uploadProgress(f.e.a.j.c_2 progress) {
    }

    @Override
    public void downloadProgress(f.e.a.j.c_2 progress) {
    }
}
