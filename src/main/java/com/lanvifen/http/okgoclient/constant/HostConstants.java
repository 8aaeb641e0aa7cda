package com.lanvifen.http.okgoclient.constant;

/**
 * @des 域名常量
 */
public class HostConstants {

    /**
     * PodDns puts IPv4 addresses first for any host whose name contains this string.
     */
    public static final String HOST_LANVIFEN = "school-app.example";

    /**
     * Resolver address for PodDns. It is a literal IP, so InetAddress.getByName parses it without
     * a DNS lookup. The system property bingo.dnsPod overrides it (runs and tests: 127.0.0.1).
     */
    public static final String DNS_POD = System.getProperty("bingo.dnsPod", "119.29.29.29");

}
