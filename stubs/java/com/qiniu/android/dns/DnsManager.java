/*
 * Stand-in for happy-dns's DnsManager (com.qiniu.android.dns.DnsManager): asks its resolvers in
 * turn; an IP literal is its own answer.
 */
package com.qiniu.android.dns;

import java.io.IOException;
import java.util.regex.Pattern;

public final class DnsManager {
    private static final Pattern IPV4 = Pattern.compile("^(\\d{1,3})(\\.\\d{1,3}){3}$");
    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        this.resolvers = resolvers == null ? new IResolver[0] : resolvers.clone();
    }

    /** query: the IPv4 addresses of the host */
    public String[] query(String host) throws IOException {
        if (host == null || host.trim().isEmpty()) throw new IOException("empty domain " + host);
        if (IPV4.matcher(host).matches() || host.indexOf(':') >= 0) return new String[]{host};
        IOException last = null;
        for (IResolver resolver : resolvers) {
            try {
                String[] ips = resolver.resolve(host);
                if (ips != null && ips.length > 0) return ips;
            } catch (IOException e) {
                last = e;
            }
        }
        if (last != null) throw last;
        return new String[0];
    }
}
