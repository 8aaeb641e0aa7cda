/*
 * Stand-in for OkGo's Converter (com.lzy.okgo.convert.Converter).
 */
package f.e.a.e;

import okhttp3.Response;

public interface a<T> {
    T convertResponse(Response response) throws Throwable;
}
