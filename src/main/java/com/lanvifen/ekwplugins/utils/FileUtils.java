/*
 * Derives a short file name from a URL's last path segment, prefixing a segment of three
 * characters or fewer with its parent and "_", and keeping only the last 32 characters.
 */
package com.lanvifen.ekwplugins.utils;

public class FileUtils {

    public static String convertUrlToFileName(String url) {
        if ("".equals(url) || url == null) {
            return "";
        }
        String[] segments = url.split("/");
        int length = segments.length;
        if (length <= 1)
            return url;

        int lastIndex = length - 1;

        String fileName = segments[lastIndex];
        if (fileName == null || fileName.length() <= 3) {
            fileName = segments[lastIndex - 1] + "_" + segments[lastIndex];
        }
        int fLen = fileName.length();

        if (fLen > 32) {
            fileName = fileName.substring(fLen - 32);
        }
        return fileName;
    }

}
