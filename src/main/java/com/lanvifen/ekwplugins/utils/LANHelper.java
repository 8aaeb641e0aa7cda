/*
 * Points http(s) URLs at a local-network host, keeping their path and query and optionally
 * appending parameters, and applies the same rewrite to the "url" or "src" field of a JSON string.
 * LAN mode is on while the static LAN_IP passes checkIpValid. resetLanStatus turns it off and
 * empties the static exclude list, which callers query through containsUrl.
 */
package com.lanvifen.ekwplugins.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LANHelper {
    private static final String TAG = "LANHelper";
    public static String LAN_IP;
    private static List<String> excludes = new ArrayList<>();

    public static void addExcludeUrl(String... urls) {
        Collections.addAll(excludes, urls);
    }

    public static boolean checkIpValid(String lanIp) {
        return lanIp != null && lanIp.length() > 6;
    }

    public static void clearExcludes() {
        excludes.clear();
    }

    public static boolean containsUrl(String url) {
        return excludes.contains(url);
    }

    public static String getLanString(String res, String lanIp, Map<String, String> params) {
        try {
            String url = null;
            boolean isSrc = false;
            JSONObject jsonObject = new JSONObject(res);
            // "url" wins when both keys exist, and only a "src" value gets params appended.
            if (jsonObject.has("url")) {
                url = jsonObject.optString("url");
            } else if (jsonObject.has("src")) {
                isSrc = true;
                url = jsonObject.optString("src");
            }
            if (url != null && url.startsWith("http")) {
                String replaceUrl = isSrc ? getLanUrl(url, lanIp, params) : getLanUrl(url, lanIp);
                jsonObject.put(isSrc ? "src" : "url", replaceUrl);
                // Only a value starting with "http" is rewritten. Any other value, or text that is
                // not a JSON object, returns res unchanged.
                return jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String getLanUrl(String strUrl, String lanIp) {
        return getLanUrl(strUrl, lanIp, null);
    }

    public static boolean isLanMode() {
        return checkIpValid(LAN_IP);
    }

    public static void removeExcludeUrl(String... urls) {
        for (String u : urls) {
            excludes.remove(u);
        }
    }

    public static void resetLanStatus() {
        LAN_IP = "";
        clearExcludes();
    }

    public static String getLanUrl(String url, String lanIp, Map<String, String> params) {
        if (url == null) {
            return "";
        }
        String strUrl = url;
        // A URL is left alone if it already contains lanIp, contains "192.168.", or has no "/"
        // after the host.
        if (strUrl.startsWith("http") && checkIpValid(lanIp) && !strUrl.contains(lanIp) && !strUrl.contains("192.168.")) {
            int index = strUrl.indexOf("/", strUrl.indexOf("://") + 3);
            if (index < 0) {
                return strUrl;
            }
            strUrl = String.format("http://%s%s", lanIp, strUrl.substring(index));
            if (params != null && params.size() > 0) {
                StringBuilder sb = new StringBuilder(strUrl);
                boolean first = true;
                if (!strUrl.contains("?")) {
                    sb.append("?");
                } else {
                    first = false;
                }
                for (Map.Entry<String, String> item : params.entrySet()) {
                    if (!first) {
                        sb.append("&");
                    }
                    sb.append(item.getKey());
                    sb.append("=");
                    sb.append(item.getValue());
                    first = false;
                }
                strUrl = sb.toString();
            }
        }
        return strUrl;
    }
}
