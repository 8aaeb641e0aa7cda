/*
 * Stand-in for OkGo's CallAdapter (com.lzy.okgo.adapter.CallAdapter): turns a request into
 * another form, e.g. an RxJava Observable (f.e.b.a.b, f.e.b.a.c_2).
 */
package f.e.a.b;

public interface c<T, E> {
    E adapt(f.e.a.k.f.d_2<T, ?> request);
}
