/*
 * Stand-in for OkGo's PostRequest (com.lzy.okgo.request.PostRequest).
 */
package f.e.a.k;

public class d_2<T> extends f.e.a.k.f.a<T, d_2<T>> {
    public d_2(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "POST";
    }
}
