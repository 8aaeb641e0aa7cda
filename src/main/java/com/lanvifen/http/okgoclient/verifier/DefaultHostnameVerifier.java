/*
 * Wraps OkHttp's own hostname verifier as one shared HostnameVerifier, and hands every check to it
 * unchanged.
 */
package com.lanvifen.http.okgoclient.verifier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * OkHttp's own hostname check (the certificate must name the host).
 */
public final class DefaultHostnameVerifier implements HostnameVerifier {
    public static final DefaultHostnameVerifier INSTANCE = new DefaultHostnameVerifier();

    /**
     * The constructor is private, so code outside the class uses INSTANCE.
     */
    private DefaultHostnameVerifier() {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
