/*
 * Wraps chain.proceed so that an IOException thrown further down the chain is rethrown as the
 * ResultException that map builds. Exceptions that are not IOExceptions pass through unchanged.
 * map tests SSL failures first, then name resolution and proxy failures, then connection failures,
 * and falls back to a default code.
 */
package com.lanvifen.http.okgoclient.interceptor;

import com.lanvifen.http.okgoclient.constant.NetworkCode;
import com.lanvifen.http.okgoclient.exception.ResultException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

import javax.net.ssl.SSLException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns a failed request into a ResultException with the NetworkCode toast code of its cause:
 * certificate (11xx, which OkGoWrapper retries over plain http), DNS or proxy (1200), or an
 * unreachable host (2100). An existing ResultException passes unchanged.
 */
public class ErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            // The original exception is handed to createResultException along with the request, so
            // the mapped error still carries both.
            throw map(request, e);
        }
    }

    private static ResultException map(Request request, IOException e) {
        // For an SSLException, hasCause also searches nested causes, so a certificate exception
        // wrapped inside the SSLException still matches.
        if (e instanceof SSLException) {
            // The not-yet-valid case is tested first, so a chain containing both certificate
            // exceptions gets the before-expiry code.
            if (hasCause(e, CertificateNotYetValidException.class)) {
                return ResultException.createResultException(NetworkCode.TOAST_CODE_DEVICE_TIME_BEFORE_CERT_EXPIRY,
                        NetworkCode.TOAST_MESSAGE_DEVICE_TIME_BEFORE_CERT_EXPIRY, request, null, e);
            }
            if (hasCause(e, CertificateExpiredException.class)) {
                return ResultException.createResultException(NetworkCode.TOAST_CODE_DEVICE_TIME_AFTER_CERT_EXPIRY,
                        NetworkCode.TOAST_MESSAGE_DEVICE_TIME_AFTER_CERT_EXPIRY, request, null, e);
            }
            // Any other SSLException, such as a handshake failure with no certificate cause, gets
            // the generic certificate code.
            return ResultException.createResultException(NetworkCode.TOAST_CODE_CERT_ERROR,
                    NetworkCode.TOAST_MESSAGE_CERT_ERROR, request, null, e);
        }
        // Because && binds tighter than ||, this reads as UnknownHost OR (Protocol AND message
        // contains "proxy"). String.valueOf turns a null message into "null", which does not match
        // and cannot throw.
        if (e instanceof UnknownHostException || e instanceof ProtocolException && String.valueOf(e.getMessage()).contains("proxy")) {
            return ResultException.createResultException(NetworkCode.TOAST_CODE_NETWORK_ERROR,
                    NetworkCode.TOAST_MESSAGE_NETWORK_ERROR, request, null, e);
        }
        // Refused connections, unreachable routes and socket timeouts all get the same
        // server-error code.
        if (e instanceof ConnectException || e instanceof NoRouteToHostException || e instanceof SocketTimeoutException) {
            return ResultException.createResultException(NetworkCode.TOAST_CODE_SERVER_ERROR,
                    NetworkCode.TOAST_MESSAGE_SERVER_ERROR, request, null, e);
        }
        // Every other IOException, for example a stream closed mid-read, gets the default code.
        return ResultException.createResultException(NetworkCode.TOAST_CODE_DEFAULT,
                NetworkCode.TOAST_MESSAGE_DEFAULT, request, null, e);
    }

    /**
     * Tests e itself, then each getCause() in turn, and stops when the chain reaches null.
     */
    private static boolean hasCause(Throwable e, Class<? extends Throwable> type) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (type.isInstance(t)) return true;
        }
        return false;
    }
}
