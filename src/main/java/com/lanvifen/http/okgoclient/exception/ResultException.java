/*
 * An IOException that carries two views of a failed request: a toast code and message for the
 * page, and the raw HTTP status, message and URL, plus whether the server answered. The two
 * createResultException factories build it from an OkHttp request and response or from an OkGo
 * failed Response, and both return an existing ResultException unchanged. getCode, getJsCode and
 * getToast then reduce the stored fields to a single code, a front-end code or a display string.
 */
package com.lanvifen.http.okgoclient.exception;

import android.text.TextUtils;

import com.lanvifen.http.okgoclient.constant.JSCode;
import com.lanvifen.http.okgoclient.constant.NetworkCode;
import com.lanvifen.http.okgoclient.network.NetworkReceiver;
import com.lanvifen.http.okgoclient.utils.HostUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

/**
 * Toast 异常，此处分离 toast 与 http
 */
public class ResultException extends IOException {

    private int toastCode = NetworkCode.TOAST_CODE_DEFAULT; //页面文言码，默认为未知的网络异常
    private String toastMessage = NetworkCode.TOAST_MESSAGE_DEFAULT; //页面文言

    private int jsCode = JSCode.ERROR_CODE_SERVER;//前端使用的错误码
    /**
     * getCode relies on 0 to mean that no response was recorded; only createResultException sets a
     * real status here.
     */
    private int httpCode = NetworkCode.HTTP_CODE_DEFAULT; //http的原始的状态码，值为 0 表示尚未有http响应结果
    private String httpMessage = NetworkCode.HTTP_MESSAGE_DEFAULT; //http的原始的状态码描述
    private String requestUrl;
    /**
     * Set only when a response exists, by comparing the request host with the response's
     * Access-Control-Allow-Origin header.
     */
    boolean serverReceiveRequest = false;

    public ResultException(String detailMessage) {
        super(detailMessage);
    }

    public ResultException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public ResultException(Throwable cause) {
        super(cause);
    }

    public ResultException() {
    }

    /**
     * Prefers the HTTP status once a response was recorded: a 502 returns 502, while a no-network
     * failure with httpCode 0 returns toast code -1.
     */
    public int getCode() {
        if (httpCode != NetworkCode.HTTP_CODE_DEFAULT) {
            return httpCode;
        } else {
            return toastCode;
        }
    }

    public String getToastMessage() {
        return toastMessage;
    }

    public int getToastCode() {
        return toastCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getHttpMessage() {
        return httpMessage;
    }

    public boolean isServerReceiveRequest() {
        return serverReceiveRequest;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * The checks run in order and write to the field, so an HTTP status in 400..600 overrides a
     * blocked or no-network toast; e.g. toastCode 2200 with httpCode 503 gives -3.
     */
    public int getJsCode() {
        if (toastCode == NetworkCode.TOAST_CODE_NO_NET) {
            jsCode = JSCode.ERROR_CODE_NO_NET;
        }
        if (toastCode == NetworkCode.TOAST_CODE_REQUEST_BLOCKED) {
            jsCode = JSCode.ERROR_CODE_ROUTE;
        }
        if (httpCode >= 400 && httpCode <= 600) {
            jsCode = JSCode.ERROR_CODE_SERVER;
        }
        return jsCode;
    }

    public void setToastCode(int toastCode) {
        this.toastCode = toastCode;
    }

    public void setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setHttpMessage(String httpMessage) {
        this.httpMessage = httpMessage;
    }

    public void setServerReceiveRequest(boolean serverReceiveRequest) {
        this.serverReceiveRequest = serverReceiveRequest;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @Override
    public String getMessage() {
        // When there is no detail message, as with the no-argument constructor, getToast supplies
        // the text instead.
        String msg = super.getMessage();
        if (TextUtils.isEmpty(msg)) {
            return getToast();
        }
        return msg;
    }

    public String getToast() {
        // For example, the default toast with httpCode 502, received by the server, renders the
        // default message followed by (0-502-1).
        return toastMessage + "(" + toastCode + "-" + httpCode + "-" + (serverReceiveRequest ? 1 : 0) + ")";
    }

    @Override
    public String toString() {
        // Goes through getJsCode, so printing can also update the jsCode field.
        return super.toString() +
                "\nrequestUrl->" + requestUrl +
                "  httpCode:" + httpCode +
                "  httpMessage:" + httpMessage +
                "\ntoastCode:" + toastCode +
                "  toastMessage:" + toastMessage +
                "  serverReceiveRequest:" + serverReceiveRequest +
                "  jsCode:" + getJsCode();
    }

    public static ResultException createResultException(int toastCode, String toastMessage,
                                                        Request request, Response response, Throwable e) {
        // An existing ResultException is returned as it is, and the codes, request and response
        // passed in are ignored.
        if (e instanceof ResultException) {
            return (ResultException) e;
        }

        ResultException ee;
        if (e == null) {
            ee = new ResultException();
        } else {
            // Keeps the cause's message, so getMessage shows it rather than the toast string
            // unless that message is empty.
            ee = new ResultException(e.getMessage(), e);
        }
        ee.setToastCode(toastCode);
        ee.setToastMessage(toastMessage);
        String host = null;
        if (request != null) {
            HttpUrl requestUrl = request.url();
            host = requestUrl.host();
            ee.setRequestUrl(requestUrl.toString());
        }
        if (response != null) {
            ee.setHttpCode(response.code());
            ee.setHttpMessage(response.message());
            // host is null when no request was given; HostUtils.equalsHost decides how that
            // compares with the header.
            ee.setServerReceiveRequest(HostUtils.equalsHost(host, response.header("Access-Control-Allow-Origin")));
        }
        return ee;
    }

    public static ResultException createResultException(com.lzy.okgo.model.Response failedResponse) {
        Throwable e = failedResponse.getException();
        if (e instanceof ResultException) {
            return (ResultException) e;
        }

        // The request comes from the raw response first, then from the raw call, so the URL is
        // still recorded when no response arrived.
        Response response = failedResponse.getRawResponse();
        Request request = null;
        if (response != null) {
            request = response.request();
        }
        if (request == null) {
            Call call = failedResponse.getRawCall();
            if (call != null) {
                request = call.request();
            }
        }

        ResultException ee = null;
        if (e instanceof StreamResetException) {
            // HTTP/2 流被重置
            ErrorCode errorCode = ((StreamResetException) e).errorCode;
            // A reset stream while NetworkReceiver reports the network available becomes 4000 plus
            // the HTTP/2 error code, with the default message; otherwise the failure is reported
            // as no network (-1).
            if (NetworkReceiver.getInstance().isAvailable()) {
                ee = createResultException(NetworkCode.TOAST_CODE_HTTP2_ERROR + errorCode.httpCode, NetworkCode.TOAST_MESSAGE_DEFAULT, request, response, e);
            } else {
                ee = createResultException(NetworkCode.TOAST_CODE_NO_NET, NetworkCode.TOAST_MESSAGE_NO_NET, request, response, e);
            }
        }

        // Any other exception, or none at all, gets the default toast code 0; the HTTP fields are
        // still filled from the response when one exists.
        if (ee == null) {
            ee = createResultException(NetworkCode.TOAST_CODE_DEFAULT, NetworkCode.TOAST_MESSAGE_DEFAULT, request, response, e);
        }
        return ee;
    }
}
