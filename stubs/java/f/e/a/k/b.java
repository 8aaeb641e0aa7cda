/*
 * Stand-in for OkGo's GetRequest (com.lzy.okgo.request.GetRequest).
 */
package f.e.a.k;

public class b<T> extends f.e.a.k.f.d_2<T, b<T>> {
    public b(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "GET";
    }
}
