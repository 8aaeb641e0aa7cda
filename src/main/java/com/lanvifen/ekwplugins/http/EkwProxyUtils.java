/*
 * Forwards requests coming from the JS bridge to HttpProxy and reports each outcome through
 * ProxyCallBack. The constructor builds the default parameter map and takes the headers from the
 * bridge data once. Each handleRequest overlays the request's own fields on that map and issues a
 * GET or POST. Success hands the response string on unchanged; failure is turned into an error
 * JSON by getFailedJson before onFailed is called.
 */
package com.lanvifen.ekwplugins.http;

import android.content.Context;
import android.util.Log;

import com.lanvifen.ekwplugins.data.EkProxyFailedEntity;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.imp.BaseCallBack;
import com.lanvifen.http.okgoclient.exception.ResultException;

import lib.common.data.json.JsonConverter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EkwProxyUtils {

    private static final String TAG = "EkwProxyUtils";

    /**
     * Built once in the constructor and reused for every request; mergeMap may return this very
     * instance, so it must not be changed per request.
     */
    private Map<String, String> mHttpParams;
    private Map<String, String> mHttpHeaders;
    private ProxyCallBack mListener;
    private EkwJsBridge.CommonData mData;


    public EkwProxyUtils(Context ctx, EkwJsBridge.CommonData data, ProxyCallBack listener) {
        this.mData = data;
        this.mListener = listener;
        this.mHttpParams = generateParams(data);
        this.mHttpHeaders = data.httpHeaders;
    }


    private void dealFailure(int reqTag, Throwable e) {
        if (mListener != null) {
            // Reads the message, URL, JS code and HTTP code from the error, which the cast
            // requires to be a ResultException; the time argument is always passed as -1.
            ResultException resultException = (ResultException) e;
            String errMsg = resultException.getToastMessage();
            String requestUrl = resultException.getRequestUrl();
            int jsCode = resultException.getJsCode();
            int detailCode = resultException.getHttpCode();
            String data = getFailedJson(jsCode, detailCode, errMsg);
            mListener.onFailed(requestUrl, reqTag, errMsg, data, -1);
        }
    }

    public static String getFailedJson(int jsCode, int detailCode, String errMsg) {
        EkProxyFailedEntity.DataEntity dataEntity = new EkProxyFailedEntity.DataEntity();
        // Appends the detail code in full-width parentheses, e.g. errMsg "Timeout" with detailCode
        // 504 becomes "Timeout（504）".
        errMsg = String.format(Locale.getDefault(), "%s（%d）", errMsg, detailCode);
        dataEntity.setErrCode(jsCode);
        dataEntity.setErrMsg(errMsg);
        dataEntity.setDetailCode(detailCode);
        String data = JsonConverter.toJson(new EkProxyFailedEntity(dataEntity));
        Log.i(TAG, "getFailedJson: ====>" + data);
        return data;
    }

    private static Map<String, String> generateParams(EkwJsBridge.CommonData data) {
        Map<String, String> params = new HashMap<>();
        params.put("os", "Android");
        // The same uid is sent under both author_id and uid.
        params.put("token", data.token);
        params.put("author_id", data.uid);
        params.put("uid", data.uid);
        // Added last, so caller-supplied params override the fixed os, token, author_id and uid
        // entries with the same names.
        if (data.httpParams != null && data.httpParams.size() > 0)
            params.putAll(data.httpParams);
        return params;
    }

    /*
     * merge two map
     */
    private static Map<String, String> mergeMap(Map<String, String> dest, Map<String, String> source) {
        // Returns an input unchanged when the other is null or empty, and otherwise copies dest
        // and lays source over it, so source wins on shared keys: dest {uid:7, os:Android} with
        // source {uid:9} gives {uid:9, os:Android}.
        if (source == null || source.isEmpty()) {
            return dest;
        } else {
            if (dest == null || dest.isEmpty()) {
                return source;
            } else {
                Map<String, String> map = new HashMap<>(dest);
                map.putAll(source);
                return map;
            }
        }
    }

    public void handleRequest(EkwProxyRequest proxyRequest) {
        String url = proxyRequest.url;
        Map<String, String> params = mergeMap(mHttpParams, proxyRequest.data);
        // Only the exact string "GET" picks GET; any other type, including null or "get", goes to
        // POST.
        if ("GET".equals(proxyRequest.type)) {
            // The URL is passed as both the request tag and the address.
            HttpProxy.getInstance().get(url, url, mHttpHeaders, params, mData.useHttps, new BaseCallBack() {

                @Override
                public void onError(int reqTag, Throwable e) {
                    super.onError(reqTag, e);
                    dealFailure(reqTag, e);
                }

                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    if (mListener != null) {
                        mListener.onSuccess(url, data, -1);
                    }
                }
            });
        } else {
            // Same callbacks as the GET branch; success reports the original url with time -1.
            HttpProxy.getInstance().post(proxyRequest.url, proxyRequest.url, mHttpHeaders, params, mData.useHttps, new BaseCallBack() {

                @Override
                public void onError(int reqTag, Throwable e) {
                    super.onError(reqTag, e);
                    dealFailure(reqTag, e);
                }

                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    if (mListener != null) {
                        mListener.onSuccess(url, data, -1);
                    }
                }
            });
        }
    }

    public interface ProxyCallBack {
        void onSuccess(String url, String data, long time);

        void onFailed(String url, int code, String errMsg, String data, long time);
    }
}
