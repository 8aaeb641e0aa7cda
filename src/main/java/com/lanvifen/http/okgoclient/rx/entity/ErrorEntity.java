/*
 * Gson model of an error reply, holding a numeric status and a message, with several accepted JSON
 * key spellings for each field.
 */
package com.lanvifen.http.okgoclient.rx.entity;

import com.google.gson.annotations.SerializedName;

public class ErrorEntity {
    /**
     * Gson reads this from "state", "intent" or "intend", and writes it as "state".
     */
    @SerializedName(value = "state", alternate = {"intent","intend"})
    private int status;       // 错误码
    /**
     * Gson reads this from "msg", "errlog" or "error_msg", and writes it as "msg".
     */
    @SerializedName(value = "msg", alternate = {"errlog","error_msg"})
    private String errorMsg;  // 错误提示

    /**
     * No-argument constructor that Gson can instantiate through.
     */
    public ErrorEntity() {
    }
    
    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    
    public ErrorEntity(int status, String errorMsg) {
        this.status = status;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ErrorEntity{" +
                "status=" + status +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
