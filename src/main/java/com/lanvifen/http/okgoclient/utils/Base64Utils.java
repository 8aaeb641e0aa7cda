/*
 * Static wrappers over java.util.Base64. decode uses the MIME decoder, which skips line breaks and
 * other characters outside the alphabet instead of rejecting them.
 */
package com.lanvifen.http.okgoclient.utils;

import java.util.Base64;

/** Standard Base64 (RFC 4648, with padding). */
public final class Base64Utils {
    private Base64Utils() {
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
