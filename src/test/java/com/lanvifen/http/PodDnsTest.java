package com.lanvifen.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvifen.http.okgoclient.dns.PodDns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

/** PodDns asks the resolver it is given first, and falls back to the system one. */
@RunWith(RobolectricTestRunner.class)
public class PodDnsTest {
    static {
        System.setProperty("bingo.dnsPod", "127.0.0.1");
    }

    @Test
    public void answersFromTheResolverThenFallsBackWhenNoneAnswers() throws Exception {
        String[] asked = new String[1];
        DatagramSocket resolver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        System.setProperty("dns.resolver.port", String.valueOf(resolver.getLocalPort()));
        Thread thread = new Thread(() -> {
            try {
                for (int n = 0; n < 2; n++) { // first a name only it knows, then localhost
                    byte[] buf = new byte[512];
                    DatagramPacket query = new DatagramPacket(buf, buf.length);
                    resolver.receive(query);
                    int end = 12;
                    StringBuilder name = new StringBuilder();
                    for (int len; (len = buf[end]) != 0; end += len + 1) {
                        name.append(name.length() > 0 ? "." : "").append(new String(buf, end + 1, len, "US-ASCII"));
                    }
                    asked[0] = name + " type " + buf[end + 2];
                    byte[] reply = Arrays.copyOf(buf, end + 5 + 16);
                    reply[2] = (byte) 0x81;
                    reply[3] = (byte) 0x80;
                    reply[7] = 1; // one answer: pointer to the name, A, IN, ttl 60, 127.0.0.9
                    byte[] answer = {(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 0, 0, 9};
                    System.arraycopy(answer, 0, reply, end + 5, answer.length);
                    resolver.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                }
            } catch (Exception ignored) {
                // the test fails on the missing answer
            }
        });
        thread.start();
        List<InetAddress> onlyThere;
        List<InetAddress> answered;
        List<InetAddress> fallback;
        long start;
        try {
            onlyThere = PodDns.INSTANCE.lookup("pod.invalid");
            answered = PodDns.INSTANCE.lookup("localhost");
            thread.join(3000);
            resolver.close();
            start = System.currentTimeMillis();
            fallback = PodDns.INSTANCE.lookup("localhost");
        } finally {
            resolver.close();
            System.clearProperty("dns.resolver.port");
        }
        assertEquals("localhost type 1", asked[0]);
        assertEquals("127.0.0.9", onlyThere.get(0).getHostAddress());
        assertEquals("127.0.0.9", answered.get(0).getHostAddress());
        assertTrue(answered.size() > 1); // the system's answer follows

        assertTrue(System.currentTimeMillis() - start < 3000);
        assertFalse(fallback.isEmpty());
        for (InetAddress address : fallback) assertTrue(address.isLoopbackAddress() && !"127.0.0.9".equals(address.getHostAddress()));
    }
}
