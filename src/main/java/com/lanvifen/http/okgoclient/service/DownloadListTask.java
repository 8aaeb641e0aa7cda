/*
 * Mutable record for one entry of a download batch. The url and destination directory are fixed at
 * construction. The file name, path, existence flag, size, validity and error are filled in later
 * through setters by whoever runs the batch. The class holds no logic of its own.
 */
package com.lanvifen.http.okgoclient.service;

/**
 * One file of a DownloadListService batch.
 */
class DownloadListTask {
    private final String url;
    private final String destFileDir;
    /**
     * Null until set; the constructor takes only the url and the directory.
     */
    private String fileName;
    private String path;
    /**
     * False until a setter records it.
     */
    private boolean exists;
    /**
     * Zero until set.
     */
    private long size;
    /**
     * False until set, so an entry counts as invalid unless it is explicitly marked valid.
     */
    private boolean valid;
    /**
     * Null until an error is recorded for this entry.
     */
    private Throwable throwable;

    DownloadListTask(String url, String destFileDir) {
        this.url = url;
        this.destFileDir = destFileDir;
    }

    public String getUrl() {
        return url;
    }

    public String getDestFileDir() {
        return destFileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
