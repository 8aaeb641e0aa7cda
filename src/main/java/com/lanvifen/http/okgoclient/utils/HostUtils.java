package com.lanvifen.http.okgoclient.utils;

/**
 * Host comparison for the CORS origin a reply carries.
 */
public final class HostUtils {
    private HostUtils() {
    }

    /**
     * @param origin an origin such as "https://host:8443"; the scheme, port and path are ignored
     * @return true when both name the same host, ignoring case
     */
    public static boolean equalsHost(String host, String origin) {
        if (host == null || origin == null) return false;
        String rest = origin.trim();
        int scheme = rest.indexOf("://");
        if (scheme >= 0) rest = rest.substring(scheme + 3);
        int end = rest.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) end = i;
        }
        rest = rest.substring(0, end);
        if (rest.startsWith("[")) {
            int close = rest.indexOf(']');
            rest = close > 0 ? rest.substring(1, close) : rest;
        } else {
            int colon = rest.lastIndexOf(':');
            if (colon >= 0) rest = rest.substring(0, colon);
        }
        return host.equalsIgnoreCase(rest);
    }
}
