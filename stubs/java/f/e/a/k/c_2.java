/*
 * Stand-in for OkGo's HeadRequest (com.lzy.okgo.request.HeadRequest).
 */
package f.e.a.k;

public class c_2<T> extends f.e.a.k.f.d_2<T, c_2<T>> {
    public c_2(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "HEAD";
    }
}
