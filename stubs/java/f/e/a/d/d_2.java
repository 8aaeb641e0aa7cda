/*
 * Stand-in for OkGo's StringCallback (com.lzy.okgo.callback.StringCallback): the body as text.
 */
package f.e.a.d;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class d_2 extends a<String> {
    @Override
    public String convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        try {
            return body.string();
        } finally {
            response.close();
        }
    }
}
