/*
 * Computes MD5 digests as lowercase hex text, either of a whole file read in chunks or of a
 * string's encoded bytes. On success, both paths give 32 hex characters. File hashing returns an
 * empty string for a null or missing file or on an error. String hashing returns the input
 * unchanged if hashing throws.
 */
package com.lanvifen.bingo.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 描述：MD5 加密算法的工具类
 *
 */
public class MD5Util {
    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * Each byte adds exactly two characters, so a 16-byte MD5 digest becomes 32 characters.
     */
    public static String byteArrayToHexString(byte[] b) {
        StringBuilder resultSb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    public static String byteToHexString(byte b) {
        // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255. For example, byte -1
        // becomes 255, which gives d1=15 and d2=15, producing "ff".
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * 计算文件的 md5 码，分块读取
     *
     * @param file file
     * @return string
     */
    public static String getFileMD5(File file) {
        MessageDigest msgDigest = null;
        RandomAccessFile raf = null;
        try {
            msgDigest = MessageDigest.getInstance("MD5");
            if (file == null) {
                return "";
            }
            if (!file.exists()) {
                return "";
            }
            raf = new RandomAccessFile(file, "r");
            // Reading 2048 bytes at a time keeps memory use flat for large files. Only the first
            // length bytes of each read go to the digest, because the last read may be short.
            byte[] byteBuffer = new byte[2048];
            int length;
            while ((length = raf.read(byteBuffer)) != -1) {
                msgDigest.update(byteBuffer, 0, length);
            }
            // Signum 1 keeps the number positive. toString(16) drops leading zeros, so a digest
            // starting with byte 0x0a gives 31 characters, and the loop below pads it back to 32.
            BigInteger bigInt = new BigInteger(1, msgDigest.digest());
            String md5 = bigInt.toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
            return md5;
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public static String md5Encode(String origin) {
        return md5Encode(origin, "utf-8");
    }

    public static String md5Encode(String origin, String charsetname) {

        String resultString = null;
        try {
            resultString = origin;
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null or empty charset falls back to the platform default encoding of getBytes().
            // An unknown charset name throws, which is caught, so origin is returned unchanged.
            if (charsetname == null || "".equals(charsetname)) {
                resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
            } else {
                resultString = byteArrayToHexString(md.digest(resultString.getBytes(charsetname)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }
}
