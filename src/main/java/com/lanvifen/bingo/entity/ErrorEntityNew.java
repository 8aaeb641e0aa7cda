/*
 * Holds an error's numeric code, message and timestamp; the two-argument constructor fills code
 * and message and leaves time at 0.
 */
package com.lanvifen.bingo.entity;

public class ErrorEntityNew {

    private int code;
    private String msg;
    private long time;

    public ErrorEntityNew(){}

    public ErrorEntityNew(int code, String errorMsg) {
        this.code = code;
        this.msg = errorMsg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorMsg() {
        return msg;
    }

    public void setErrorMsg(String errorMsg) {
        this.msg = errorMsg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }


    @Override
    public String toString() {
        // The code is labelled status here, and time is left out of the text.
        return "ErrorEntity{" +
                "status=" + code +
                ", errorMsg='" + msg + '\'' +
                '}';
    }
}
