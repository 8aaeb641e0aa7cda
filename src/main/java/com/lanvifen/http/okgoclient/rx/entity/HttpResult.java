package com.lanvifen.http.okgoclient.rx.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Reply envelope: a status, a message and the data.
 */
public class HttpResult<T> {
    @SerializedName(value = "state", alternate = {"status", "code"})
    private int status;
    @SerializedName(value = "msg", alternate = {"message"})
    private String msg;
    private T data;
}
