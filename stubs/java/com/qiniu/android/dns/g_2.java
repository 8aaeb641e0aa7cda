/*
 * Stand-in for happy-dns's NetworkInfo (com.qiniu.android.dns.NetworkInfo).
 */
package com.qiniu.android.dns;

public final class g_2 {
    /** normal */
    public static final g_2 c = new g_2();

    private g_2() {
    }
}
