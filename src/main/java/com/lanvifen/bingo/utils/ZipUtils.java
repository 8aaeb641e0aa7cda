/*
 * Packs a file or directory tree into a zip archive and unpacks zip archives into a target
 * directory, both as tasks submitted to a caller-supplied ExecutorService. The public unzip entry
 * first decrypts the resource key when one is given, then hands off to a private overload that
 * runs on the pool. For encrypted input that overload reads the archive as text, decrypts it into
 * a temp.zip beside it and unpacks that. Extraction itself happens in the four-argument overload,
 * which reports progress through UnzipListener callbacks. Zipping walks directories recursively
 * and stores each entry under a path relative to the source's parent.
 */
package com.lanvifen.bingo.utils;

import io.reactivex.annotations.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private static final String ZIP_TAG = "ZipUtils";

    /**
     * Callbacks fire on a pool thread: unzipStart before any work, unzipPing once the archive is
     * found and extraction begins, unzipFinish after all entries are written, and unzipError with
     * a fixed message on failure.
     */
    public interface UnzipListener {
        void unzipStart();
        void unzipFinish();
        void unzipError(String message);
        void unzipPing();
    }

    /**
     * 解压zip文件，key不为空时先解密再解压
     */
    public static void unzipFile(String zipDir, String fileName, String outPutDir, String key, @Nullable UnzipListener listener, ExecutorService pool) {
        // A non-empty key marks the archive as encrypted, and the key itself is decrypted first; a
        // null result ends here with an error callback and nothing is submitted to the pool.
        if (CEmptyUtils.isNotEmpty(key)) {
            key = EncryptUtil.decryptResourceKey(key);
            if (key != null) {
                unzipFile(zipDir, fileName, outPutDir, true, key, listener, pool);
            } else {
                if (listener != null) {
                    listener.unzipError("资源解压失败");
                }
                CLogger.e(ZIP_TAG, "资源解压失败, 错误信息=====> 解压密钥错误，密钥为空");
            }
        } else {
            // With no key the archive is treated as a plain zip; the empty string is unused
            // because encrypted is false.
            unzipFile(zipDir, fileName, outPutDir, false, "", listener, pool);
        }
    }

    /**
     * 压缩文件夹
     */
    public static void zipFile(String sourceInput, String zipOutput, ExecutorService pool) {
        // The work runs asynchronously, so the method returns at once; IO errors are only printed,
        // and callers get no completion or failure signal.
        pool.submit(() -> {
            ZipOutputStream zos = null;
            try {
                zos = new ZipOutputStream(new FileOutputStream(zipOutput));
                File file = new File(sourceInput);
                String basePath;
                // The base is the parent directory plus a separator, so entry names start with the
                // source's own name; for example, sourceInput "/data/res" gives base "/data/" and
                // entries like "res/a.png".
                basePath = file.getParent()+File.separator;
                zipFiles(basePath, file.getName(), zos);
                // finish writes the zip central directory; the finally block closes the stream
                // again in case an exception skipped this point.
                zos.finish();
                zos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zos != null) {
                    try {
                        zos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // zip file or directory
    private static void zipFiles(String base, String source, ZipOutputStream zos) {
        if (zos == null) {
            return;
        }
        FileInputStream in = null;
        try {
            // base+source rebuilds the full path, while source alone becomes the entry name, which
            // keeps entries relative.
            File file = new File(base+source);
            if (file.isFile()) {
                //把一个文件(entry)放入zip file中
                ZipEntry entry = new ZipEntry(source);

                //读入文件的内容，打包到zip文件
                in = new FileInputStream(file);
                zos.putNextEntry(entry);
                // Copies in 4096-byte chunks until read returns -1 at end of file.
                byte[] buffer = new byte[4096];

                int len = 0;
                while((len = in.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
                //结束当前实体将其关闭
                zos.closeEntry();
            } else {
                // A directory with no children gets an explicit entry ending in the separator, so
                // it comes back as an empty folder on extraction.
                String[] children = file.list();
                // 可以让空文件夹也被压缩到zip
                if (children.length <= 0) {
                    zos.putNextEntry(new ZipEntry(source+File.separator));
                    zos.closeEntry();
                }
                //如果是文件夹，递归
                for (String child : children) {
                    // Each recursive call extends the relative name with the child, so nested
                    // files keep their directory prefix, e.g. "res/img/a.png".
                    zipFiles(base,  source + File.separator + child, zos);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * encrypted is a Boolean and is auto-unboxed in the check below; all of the work, including
     * the listener calls, happens inside the submitted task.
     */
    private static void unzipFile(String zipDir, String fileName, String outPutDir, Boolean encrypted, String key,
                           @Nullable UnzipListener listener, ExecutorService pool) {
        //解压到指定目录
        pool.submit(() -> {
            FileOutputStream out = null;
            try {
                if (listener != null) {
                    listener.unzipStart();
                }
                if (encrypted) {
                    // 解压加密文件
                    File zipFile = new File(zipDir, fileName);

                    //解密后的临时zip文件
                    File outFile = new File(zipDir, "temp.zip");
                    out = new FileOutputStream(outFile);

                    if (zipFile.exists()) {
                        // The encrypted file is read as text lines joined without line breaks, so
                        // any line breaks in the ciphertext are dropped before decryptToByteArray
                        // turns it back into zip bytes.
                        BufferedReader reader = new BufferedReader(new FileReader(zipFile));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                        String cipherStr = sb.toString();
                        if (cipherStr != null) {
                            byte[] data = EncryptUtil.decryptToByteArray(cipherStr, key);
                            out.write(data);
                            out.flush();
                            out.close();
                        }
                        // The decrypted temp.zip goes through the same extraction path as plain
                        // archives, and that overload reports finish or error itself.
                        unzipFile(zipDir, "temp.zip", outPutDir, listener);
                    } else {
                        if (out != null) {
                            out.close();
                        }
                        if (listener != null) {
                            listener.unzipError("资源解压失败");
                        }
                    }
                } else {
                    // 只解压zip文件
                    unzipFile(zipDir, fileName, outPutDir, listener);
                }
            } catch (Exception e) {
                // Any exception here, including a failed decryption, is reported as one error
                // callback.
                e.printStackTrace();
                if (listener != null) {
                    listener.unzipError("资源解压失败");
                }
            } finally {
                if (out  != null) {
                    try {
                        out .close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling pool thread.
     */
    private static void unzipFile(String zipDir, String fileName, String outPutDir, UnzipListener listener) {
        File target = new File(outPutDir);
        File zipFile = new File(zipDir, fileName);
        // The output directory is created up front so that its canonical path can be compared
        // against each entry.
        if (!target.exists()) {
            target.mkdirs();
        }
        if (!zipFile.exists()) {
            if (listener != null) {
                listener.unzipError("资源解压失败");
            }
            return;
        }
        if (listener != null) {
            listener.unzipPing();
        }
        ZipInputStream zipIn = null;
        FileOutputStream out = null;
        try {
            zipIn = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    // Directory entry names end in a slash, which is stripped before the folder is
                    // created.
                    name = name.substring(0, name.length() - 1);
                    File folder = new File(outPutDir + File.separator + name);
                    folder.mkdirs();
                } else {
                    CLogger.e(ZIP_TAG, outPutDir + File.separator + name);
                    File file = new File(outPutDir + File.separator + name);
                    // 跳过指向解压目录之外的条目
                    if (!file.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (!file.exists()) {
                        CLogger.e(ZIP_TAG, "Create the file:" + outPutDir + File.separator + name);
                        // Parent directories are created here because a file entry can come before
                        // its directory entry, or have none at all.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    // zipIn.read stops at the end of the current entry rather than the archive, so
                    // each file gets only its own bytes.
                    while ((len = zipIn.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
            zipIn.close();
            // The archive is deleted and completion is reported only when a listener was supplied.
            if (listener != null) {
                CFileUtils.deleteFile(zipDir + fileName);
                listener.unzipFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.unzipError("资源解压失败");
            }
            CLogger.e(ZIP_TAG, "文件解压失败，错误信息====>" + e.getMessage());
        } finally {
            try {
                if (zipIn != null) {
                    zipIn.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
