/*
 * String helpers that derive a file name from a URL and a suffix from a path, plus an existence
 * check that returns false rather than throwing.
 */
package com.lanvifen.http.okgoclient.utils;

import java.io.File;

public class FileUtils {
    private static final int MAX_FILE_NAME = 64;

    /**
     * 1.去掉"?"及其后面的参数
     * 2.按"/"分割，取最后一段
     * 3.最后一段为空或长度不超过3时，与倒数第二段以"_"拼接
     * 4.长度超过MAX_FILE_NAME时取最后MAX_FILE_NAME个字符
     *
     * @param url 分割链接
     * @return 解析出名字
     */
    public static String getFileNameFromUrl(String url) {
        if ("".equals(url) || url == null) return "";
        //第一步：去掉?
        int index = url.indexOf("?");
        if (index > 0) {
            url = url.substring(0, index);
        }
        String[] strArr = url.split("/");
        //只有一段时直接返回
        int length = strArr.length;
        // Example: "h/img/photo.png?x=1" becomes "photo.png", while "h/img/a.b" has a last segment
        // of at most 3 characters and becomes "img_a.b".
        if (length <= 1) return url;
        String lastStr = strArr[length - 1];
        //最后一个参数 非空并且长度大于3
        if (lastStr == null || lastStr.length() <= 3) {
            String thStr = strArr[length - 2];
            lastStr = thStr + "_" + lastStr;
        }
        //拼接长度大于MAX_FILE_NAME取最后MAX_FILE_NAME长度
        if (lastStr.length() > MAX_FILE_NAME) {
            // Keeps the tail, so the name's extension survives the trimming.
            lastStr = lastStr.substring(lastStr.length() - MAX_FILE_NAME);
        }

        return lastStr;
    }

    /**
     * 获取文件名后缀
     *
     * @param path 文件路径
     */
    public static String getFileSuffix(String path) {
        if (path == null || path.length() <= 0) return "";
        int index = path.lastIndexOf('.');
        String type = "";
        // "a.tar.gz" gives "gz"; a path with no dot or ending in "." gives "".
        if (index > -1 && index < path.length() - 1) {
            type = path.substring(index + 1);
        }
        return type;
    }

    public static boolean isFileExists(String filePath) {
        if (filePath == null || filePath.isEmpty()) return false;
        try {
            File file = new File(filePath);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }
}
