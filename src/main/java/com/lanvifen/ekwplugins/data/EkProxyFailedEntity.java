/*
 * Describes a failed proxied request as a status plus a nested record holding an error code, a
 * detail code and a message. The constants pair four negative error codes with Chinese message
 * templates, and each template ends in a %d slot for a number.
 */
package com.lanvifen.ekwplugins.data;

import androidx.annotation.Keep;

/**
 * 默认失败数据的实体类
 */
@Keep
public class EkProxyFailedEntity {
    /**
     * Each ERROR_CODE is paired with the ERROR_MSG after it. The %d takes an int through
     * String.format; for example, String.format(ERROR_MSG_NO_NET, 5) ends in "（5）".
     */
    public static final int ERROR_CODE_NO_NET = -1;
    public static final String ERROR_MSG_NO_NET = "网络未连接，请设置网络（%d）";

    public static final int ERROR_CODE_ROUTE = -2;
    public static final String ERROR_MSG_ROUTE = "网络连接不可用，请稍后再试（%d）";

    public static final int ERROR_CODE_SERVER = -3;
    public static final String ERROR_MSG_SERVER = "服务器连接不稳定，请稍候再试（%d）";

    public static final int ERROR_CODE_CONNECT = -4;
    public static final String ERROR_MSG_CONNECT = "网络较差，无法连接到服务器（%d）";

    /**
     * Stays -1 when the one-argument constructor is used, and is overwritten by the two-argument
     * one.
     */
    private int status = -1;
    private  DataEntity data;

    public EkProxyFailedEntity(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public EkProxyFailedEntity(int status, DataEntity data){
        this.status = status;
        this.data = data;
    }

    /**
     * Until they are set, errCode and detailCode are 0 and errMsg is null.
     */
    public static class DataEntity {
        private int errCode;
        private int detailCode;
        private String errMsg;

        public int getDetailCode() {
            return detailCode;
        }

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setDetailCode(int detailCode) {
            this.detailCode = detailCode;
        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }
    }
}
