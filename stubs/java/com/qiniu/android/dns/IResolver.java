/*
 * Stand-in for happy-dns's IResolver (com.qiniu.android.dns.IResolver), which no registry serves.
 */
package com.qiniu.android.dns;

import java.io.IOException;

public interface IResolver {
    /** The IPv4 addresses of the host; an empty array when it has none. */
    String[] resolve(String host) throws IOException;
}
