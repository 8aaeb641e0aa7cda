/*
 * Unwraps a JSON response envelope. If the text does not parse, HTML-like tags are stripped and
 * parsing is retried. A failed status with an object "data" becomes an ErrorEntityException
 * carrying the intent and message. Otherwise the "data" object or array is returned as a string,
 * or "" when neither is present.
 */
package com.lanvifen.http.okgoclient.utils;

import android.text.TextUtils;

import com.lanvifen.http.okgoclient.constant.StatusCode;
import com.lanvifen.http.okgoclient.exception.ErrorEntityException;
import com.lanvifen.http.okgoclient.rx.entity.ErrorEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析接口返回的通用JSON数据，取出"data"字段
 */
public class EkwCommonJsonParser {
    /**
     * Matches tags so the fallback can delete them before the second parse.
     */
    private static final String HTML_TAG =
            "<(S*?)[^>]*>.*?|<.*? />";                      //包含HTML标签的字符串

    public static String parse(String responseInfo) throws JSONException, ErrorEntityException {
        JSONObject object;
        String data = "";
        try {
            object = new JSONObject(responseInfo);
        } catch (JSONException e) {
            String content = responseInfo;
            Pattern p = Pattern.compile(HTML_TAG);
            Matcher m = p.matcher(content);
            String xmlContent = m.replaceAll("");
            // If the stripped text still is not JSON, this JSONException propagates to the caller.
            object = new JSONObject(xmlContent);
        }
        JSONObject dataObject = object.optJSONObject("data");
        int status = object.optInt("status");
        // optInt yields 0 when "status" is missing or not numeric.
        if (StatusCode.STATUS_FAILED == status && dataObject != null) {
            int intend = 0;
            if (dataObject != null) {
                // Takes the larger of "intent" and "intend"; a missing key counts as 0.
                intend = Math.max(dataObject.optInt("intent"), dataObject.optInt("intend"));
                String errorMsg = dataObject.optString("error_msg");
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = dataObject.optString("errlog");
                }
                data = errorMsg;
            }
            throw new ErrorEntityException(new ErrorEntity(intend, data));
        } else if (dataObject == null) {
            JSONArray dataArray = object.optJSONArray("data");
            if (dataArray != null) {
                data = dataArray.toString();
            }
        } else {
            data = dataObject.toString();
        }
        return data;
    }
}
