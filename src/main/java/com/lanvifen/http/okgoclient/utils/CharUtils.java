/*
 * Produces random strings from a SecureRandom over a digit, letter, or mixed alphabet and
 * assembles them into a time-prefixed SHK. getChar16 returns the SHK's first 16 characters, which
 * the upload service uses as its AES key.
 */
package com.lanvifen.http.okgoclient.utils;

import java.security.SecureRandom;

public class CharUtils {
    private static String ORIGINAL_NUM = "0123456789";
    private static String ORIGINAL_CHAR = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static String ORIGINAL_NUM_AND_CHAR = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Selectors for randomChar: 1 digits, 2 letters, 3 digits and letters.
     */
    private static int RANDOM_NUM = 1;
    private static int RANDOM_CHAR = 2;
    private static int RANDOM_NUM_AND_CHAR = 3;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @param expirationTime 客户端的加密时间值
     */
    public static String expirationTimeValue(String expirationTime) {
        // Only 1 to 4 characters are accepted here; the numeric bound is checked next.
        if (expirationTime == null || expirationTime.length() <= 0 || expirationTime.length() > 4) {
            System.out.println("=错误的过期时间位数大或者串空字符串=");
            return "";
        }
        StringBuilder timeValue = new StringBuilder();
        String regEx = "^(0|[1-9][0-9]*)$";
        // Values that fail the regex, such as "30a" or "007", return "" with no message, and
        // values above 3600 also return "". For "300" the result is "300s".
        if (expirationTime.matches(regEx)) {
            if (Integer.parseInt(expirationTime) > 3600) {
                return "";
            } else {
                timeValue.append(expirationTime);
                timeValue.append("s");
            }
        }
        return timeValue.toString();
    }

    /**
     * @param expirationTime 客户端的加密时间值
     * @return 过期时间值 + 6个随机字母 + 1个随机数字 + 6个随机字母
     * + 1个随机字母(与该数字的ASCII码相差10的整数倍) + 12个随机数字或字母
     */
    public static String generatingSHK(String expirationTime) {
        // Layout for "300": "300s", 6 letters, 1 digit, 6 letters, 1 paired letter, then 12 digits
        // or letters, giving 30 characters. An invalid time yields "".
        StringBuilder shk = new StringBuilder();
        String timeValue = expirationTimeValue(expirationTime);
        if (timeValue == null || timeValue.length() <= 0) {
            return "";
        }
        shk.append(timeValue).append(randomChar(RANDOM_CHAR, 6));
        String numStr = randomChar(RANDOM_NUM, 1);
        shk.append(numStr).append(randomChar(RANDOM_CHAR, 6));
        byte charNum = charToAscii(numStr.charAt(0));
        String charNumTh = "";
        // Redraws until the letter's code differs from the digit's by a multiple of 10. For digit
        // '5' (code 53), 'I' (73), 'S' (83), 'g' (103) and 'q' (113) qualify. The letter codes
        // cover every last digit, so a match always exists.
        do {
            charNumTh = randomChar(RANDOM_CHAR, 1);
        } while ((charToAscii(charNumTh.charAt(0)) - charNum) % 10 != 0);
        shk.append(charNumTh).append(randomChar(RANDOM_NUM_AND_CHAR, 12));
        return shk.toString();
    }

    public static byte charToAscii(char c) {
        return (byte) c;
    }

    /**
     * Returns "" for a null SHK or one shorter than 16 characters.
     */
    public static String getChar16(String shk) {
        if (shk == null || shk.length() < 16)
            return "";

        return shk.substring(0, 16);
    }

    /**
     * Appends to the builder passed in and returns its whole content, including anything it
     * already held.
     */
    public static String getRandomChar(StringBuilder randomSb, String randomOriginal, int length) {
        for (int i = 0; i < length; i++) {
            int number = RANDOM.nextInt(randomOriginal.length());
            randomSb.append(randomOriginal.charAt(number));
        }
        return randomSb.toString();
    }

    /**
     * An unknown type returns "".
     */
    public static String randomChar(int type, int length) {
        StringBuilder randomSb = new StringBuilder();
        //num
        if (type == RANDOM_NUM) {
            return getRandomChar(randomSb, ORIGINAL_NUM, length);
        } else if (type == RANDOM_CHAR) {
            return getRandomChar(randomSb, ORIGINAL_CHAR, length);
        } else if (type == RANDOM_NUM_AND_CHAR) {
            return getRandomChar(randomSb, ORIGINAL_NUM_AND_CHAR, length);
        }
        return "";
    }
}
