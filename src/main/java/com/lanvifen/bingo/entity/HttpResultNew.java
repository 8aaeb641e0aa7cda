package com.lanvifen.bingo.entity;

/**
 * Reply of the app's JSON APIs: code 0 means success, msg the server's text, data the payload.
 */
public class HttpResultNew<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
