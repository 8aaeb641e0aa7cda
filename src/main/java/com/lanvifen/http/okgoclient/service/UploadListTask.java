/*
 * Per-file state for an upload batch. The index and path are fixed at construction and everything
 * else is set afterwards. The flags start false, the numbers zero and the strings null until set.
 * errorCode, errorMessage and url have setters but no getters here.
 */
package com.lanvifen.http.okgoclient.service;

/**
 * One file of an OSSUploadListService batch and its outcome.
 */
public class UploadListTask {
    /**
     * Supplied by the caller at construction and never changed.
     */
    private final int index;
    private final String path;
    /**
     * False until set.
     */
    private boolean exists;
    /**
     * Zero until set.
     */
    private long length;
    private String fileType;
    /**
     * Stored and returned unchanged; nothing in this class derives it.
     */
    private String shk;
    /**
     * False until a setter records success, so an entry that is never updated reads as failed.
     */
    private boolean success;
    /**
     * Zero until a failure is recorded.
     */
    private int errorCode;
    private String errorMessage;
    private String url;

    public UploadListTask(int index, String path) {
        this.index = index;
        this.path = path;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getShk() {
        return shk;
    }

    public void setShk(String shk) {
        this.shk = shk;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
