/*
 * Stand-in for OkGo's HttpHeaders (com.lzy.okgo.model.HttpHeaders): one value per name, in order.
 */
package f.e.a.j;

import java.util.LinkedHashMap;
import java.util.Map;

public class a {
    private final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    /** put */
    public a l(String key, String value) {
        if (key != null && value != null) headersMap.put(key, value);
        return this;
    }

    public void putAll(a headers) {
        if (headers != null) headersMap.putAll(headers.headersMap);
    }

    public Map<String, String> all() {
        return headersMap;
    }
}
