/*
 * Stand-in for OkGo's Callback (com.lzy.okgo.callback.Callback). All methods are called on the
 * main thread except convertResponse, which runs on the network thread.
 */
package f.e.a.d;

public interface b<T> extends f.e.a.e.a<T> {
    void onStart(f.e.a.k.f.d_2<T, ? extends f.e.a.k.f.d_2> request);

    void onSuccess(f.e.a.j.d_2<T> response);

    void onCacheSuccess(f.e.a.j.d_2<T> response);

    void onError(f.e.a.j.d_2<T> response);

    void onFinish();

    void uploadProgress(f.e.a.j.c_2 progress);

    void downloadProgress(f.e.a.j.c_2 progress);
}
