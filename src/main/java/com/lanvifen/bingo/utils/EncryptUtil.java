/*
 * Wraps AES and RSA operations from javax.crypto around Base64 text. The AES methods build the key
 * directly from the UTF-8 bytes of a key string and use ECB mode with PKCS7 padding, so the string
 * must encode to 16, 24 or 32 bytes. The one-argument encrypt and decrypt use the shared static
 * encryptKey, which setEncryptKey must fill first. The RSA methods take a PEM public key string,
 * strip its header, footer and newlines, and decode the rest as an X.509 key. Errors are logged or
 * printed and turn into a null result instead of an exception.
 */
package com.lanvifen.bingo.utils;

import android.util.Base64;

import com.lanvifen.http.okgoclient.utils.Base64Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.Nullable;

public class EncryptUtil {
    private static final String CODE = "utf-8";
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";
    private static final String KEY_ALGORITHM = "AES";
    /**
     * Public, static and mutable: any code that assigns it changes the key used by every later
     * one-argument encrypt or decrypt.
     */
    public static String encryptKey;

    public static String decrypt(String data) {
        try {
            return decrypt(data, encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptResourceKey(String key) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Reads the whole pub.key asset in 1 KB chunks into memory and passes the text to
            // decryptWithPubKey as a PEM string.
            InputStream inputStream = ContextUtils.getContext().getAssets().open("pub.key");
            int length;
            byte[] bytes = new byte[1024];
            while ((length = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, length);
            }
            // Any failure, including a missing asset, is logged and gives null.
            inputStream.close();
            return EncryptUtil.decryptWithPubKey(key, outputStream.toString(StandardCharsets.UTF_8.name()));
        } catch (Exception e) {
            CLogger.e("EncryptUtil", "解密资源包密钥失败,错误信息=====>" + e.getMessage());
            return null;
        }
    }

    /**
     * Works like decrypt(String, String) but returns the raw plaintext bytes without turning them
     * into a string, so it also suits binary content.
     */
    public static byte[] decryptToByteArray(String data, String encryptKey) {
        if (encryptKey == null) {
            CLogger.e("EncryptUtil", "Please must to set encryptKey before decrypt");
            return null;
        }
        try {
            byte[] encrypted = Base64Utils.decode(data);
            byte[] raw = encryptKey.getBytes(CODE);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            // 使用密匙初始化，设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // 执行操作
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptWithPubKey(String encryptedKey, String pubKey) {
        if (pubKey == null) {
            CLogger.e("EncryptUtil", "Please must to set encryptKey before decrypt");
            return null;
        }
        try {
            byte[] encrypted = Base64Utils.decode(encryptedKey);
            // Strips the PEM header, footer and newlines so that only the Base64 body is decoded
            // into the X.509 key bytes.
            byte[] pubKeyBytes = Base64Utils.decode(pubKey.replace("-----BEGIN PUBLIC KEY-----", "").replace("\n", "").replace("-----END PUBLIC KEY-----", ""));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(pubKeyBytes));
            // Decrypting with the public key reverses an operation done with the matching private
            // key; the padding must match the one the producer used.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] decrypted = cipher.doFinal(encrypted);
            // The plaintext bytes are read as UTF-8 text.
            return new String(decrypted, CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encrypt(String data) {
        return encrypt(data, encryptKey);
    }

    @Nullable
    public static byte[] encrypt2bytes(String data, String encryptKey) {
        try {
            if (encryptKey == null) {
                CLogger.e("EncryptUtil", "Please must to set encryptKey before encrypt");
                return null;
            }
            // The key string's UTF-8 bytes are used as the AES key unchanged, so a 16-character
            // ASCII key gives AES-128; any other invalid byte length makes init throw, which is
            // caught and turns into null.
            byte[] raw = encryptKey.getBytes(CODE);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            // "算法/模式/补码方式"
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return cipher.doFinal(data.getBytes(CODE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptWithPubKey(String data, String pubKey) {
        if (pubKey == null) {
            CLogger.e("EncryptUtil", "Please must to set encryptKey before decrypt");
            return null;
        }
        try {
            byte[] bytes = Base64Utils.decode(pubKey.replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("\n", "")
                    .replace("-----END PUBLIC KEY-----", ""));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(bytes));
            // Plain "RSA" uses the provider's default mode and padding. The data must fit in one
            // RSA block, which is smaller than the key size, and the encrypted bytes are returned
            // as Base64 text.
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encodeByte = cipher.doFinal(data.getBytes(CODE));
            return Base64Utils.encode(encodeByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getEncryptKey() {
        return encryptKey;
    }

    public static void setEncryptKey(String key) {
        EncryptUtil.encryptKey = key;
    }

    @Nullable
    public static String encrypt(String data, String encryptKey) {
        try {
            // Any exception from encrypting or encoding is caught and gives null.
            return Base64Utils.encode(encrypt2bytes(data, encryptKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public static String decrypt(String data, String encryptKey) {
        if (encryptKey == null) {
            CLogger.e("EncryptUtil", "Please must to set encryptKey before decrypt");
            return null;
        }
        try {
            // Reverses encrypt: Base64-decode, AES-decrypt with the same key string, then read the
            // bytes as UTF-8, so a round trip with one key returns the original text. A wrong key
            // or corrupted input usually fails the padding check and gives null.
            byte[] encrypted = Base64Utils.decode(data);
            byte[] raw = encryptKey.getBytes(CODE);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            // 使用密匙初始化，设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // 执行操作
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] decrypt(byte[] data, String encryptKey) {
        if (encryptKey == null) {
            CLogger.e("EncryptUtil", "Please must to set encryptKey before decrypt");
            return null;
        }
        try {
            // Unlike the String overloads, this one takes Base64 as bytes, decodes it with
            // android.util.Base64 using DEFAULT flags, and returns the raw plaintext bytes.
            byte[] decode = Base64.decode(data, Base64.DEFAULT);
            byte[] raw = encryptKey.getBytes(CODE);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            // 使用密匙初始化，设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // 执行操作
            return cipher.doFinal(decode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
