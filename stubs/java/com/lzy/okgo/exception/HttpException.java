/*
 * Stand-in for OkGo's HttpException (com.lzy.okgo.exception.HttpException): a 404 or 5xx reply.
 */
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {
    private final int code;

    public HttpException(int code, String message) {
        super("network error! http response code is " + code + " " + message);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
