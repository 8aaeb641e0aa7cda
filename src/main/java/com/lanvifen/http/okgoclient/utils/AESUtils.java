package com.lanvifen.http.okgoclient.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding over Base64 text, with a 16-character key (as EncryptUtil.decrypt).
 */
public final class AESUtils {
    private AESUtils() {
    }

    /**
     * @throws Exception on a bad key, bad Base64 or a wrong padding
     */
    public static String decrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64Utils.decode(content)), StandardCharsets.UTF_8);
    }
}
