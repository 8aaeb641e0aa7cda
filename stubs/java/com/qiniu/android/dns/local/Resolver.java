/*
 * Stand-in for happy-dns's local Resolver (com.qiniu.android.dns.local.Resolver): one DNS query
 * for A records over UDP to the given server, port 53 (or the system property
 * "dns.resolver.port"), with a short timeout so that callers fall back quickly.
 */
package com.qiniu.android.dns.local;

import com.qiniu.android.dns.IResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class Resolver implements IResolver {
    private static final int TIMEOUT_MS = 1500;
    private static final SecureRandom RANDOM = new SecureRandom();
    private final InetAddress address;

    public Resolver(InetAddress address) {
        this.address = address;
    }

    /**
     * Takes a host name and returns dotted IPv4 strings, unlike happy-dns, whose resolvers take a
     * Domain and a NetworkInfo and return Record objects.
     */
    @Override
    public String[] resolve(String host) throws IOException {
        int id = RANDOM.nextInt(0x10000);
        byte[] query = query(id, host);
        byte[] buffer = new byte[1500];
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            // Connected, so that an unreachable port fails at once.
            socket.connect(address, Integer.getInteger("dns.resolver.port", 53));
            socket.send(new DatagramPacket(query, query.length));
            DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
            socket.receive(reply);
            return parse(id, buffer, reply.getLength());
        }
    }

    private static byte[] query(int id, String host) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id >> 8);
        out.write(id);
        out.write(0x01); // recursion desired
        out.write(0x00);
        out.write(new byte[]{0, 1, 0, 0, 0, 0, 0, 0}); // one question
        for (String label : host.split("\\.")) {
            byte[] bytes = label.getBytes(StandardCharsets.US_ASCII);
            if (bytes.length == 0 || bytes.length > 63) throw new IOException("bad domain " + host);
            out.write(bytes.length);
            out.write(bytes);
        }
        out.write(new byte[]{0, 0, 1, 0, 1}); // end of name, type A, class IN
        return out.toByteArray();
    }

    private static String[] parse(int id, byte[] data, int length) throws IOException {
        if (length < 12 || u16(data, 0) != id || (data[2] & 0x80) == 0) throw new IOException("bad dns reply");
        int rcode = data[3] & 0x0f;
        if (rcode != 0) throw new IOException("dns error rcode " + rcode);
        int questions = u16(data, 4);
        int answers = u16(data, 6);
        int pos = 12;
        for (int i = 0; i < questions; i++) pos = skipName(data, pos, length) + 4;
        List<String> ips = new ArrayList<>();
        for (int i = 0; i < answers; i++) {
            pos = skipName(data, pos, length);
            if (pos + 10 > length) throw new IOException("truncated dns reply");
            int type = u16(data, pos);
            int rdLength = u16(data, pos + 8);
            pos += 10;
            if (pos + rdLength > length) throw new IOException("truncated dns reply");
            if (type == 1 && rdLength == 4) {
                ips.add((data[pos] & 0xff) + "." + (data[pos + 1] & 0xff) + "." + (data[pos + 2] & 0xff) + "." + (data[pos + 3] & 0xff));
            }
            pos += rdLength;
        }
        return ips.toArray(new String[0]);
    }

    private static int skipName(byte[] data, int pos, int length) throws IOException {
        while (pos < length) {
            int len = data[pos] & 0xff;
            if (len == 0) return pos + 1;
            if ((len & 0xc0) == 0xc0) return pos + 2;
            pos += len + 1;
        }
        throw new IOException("truncated dns reply");
    }

    private static int u16(byte[] data, int pos) {
        return ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
    }
}
