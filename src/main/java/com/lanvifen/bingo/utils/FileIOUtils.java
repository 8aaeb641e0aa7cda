/*
 * Reads and writes whole files, reporting failure as null or false rather than throwing
 * IOException; text is always UTF-8.
 */
package com.lanvifen.bingo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileIOUtils {
    private FileIOUtils() {
    }

    /** @return the bytes, or null when the file can't be read */
    public static byte[] readFile2BytesByStream(File file) {
        try {
            // Loads the entire file into memory.
            return Files.readAllBytes(file.toPath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** @return the UTF-8 text, or null when the file can't be read */
    public static String readFile2String(String path) {
        // A null path returns null without touching the disk.
        byte[] bytes = path == null ? null : readFile2BytesByStream(new File(path));
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static boolean writeFileFromString(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are created; the write fails only when they are absent and cannot
        // be made.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // An existing file is truncated. try-with-resources closes the stream even when write
        // throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A null content throws NullPointerException, which this catch does not handle.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
