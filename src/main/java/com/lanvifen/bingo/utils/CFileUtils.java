package com.lanvifen.bingo.utils;

import com.lanvifen.http.okgoclient.utils.FileUtils;

import java.io.File;

/** The http library's FileUtils (getFileNameFromUrl, isFileExists), with delete and rename. */
public class CFileUtils extends FileUtils {

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Renames between two full paths, replacing what stands at the target. */
    public static boolean rename(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (!from.exists()) {
            return false;
        }
        if (to.exists()) {
            delete(to);
        }
        return from.renameTo(to);
    }
}
