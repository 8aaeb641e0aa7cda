/*
 * Stand-in for OkGo's Result (com.lzy.okgo.model.Result): a response or an error, never thrown.
 */
package com.lzy.okgo.model;

public final class Result<T> {
    private final Response<T> response;
    private final Throwable error;

    private Result(Response<T> response, Throwable error) {
        this.response = response;
        this.error = error;
    }

    public static <T> Result<T> response(Response<T> response) {
        return new Result<>(response, null);
    }

    public static <T> Result<T> error(Throwable error) {
        return new Result<>(null, error);
    }

    public Throwable error() {
        return error;
    }

    public boolean isError() {
        return error != null;
    }

    public Response<T> response() {
        return response;
    }
}
