/*
 * Receives calls from page JavaScript and turns them into local events on the handle that
 * setEventHandle installs. showSource runs the page HTML through EkwCommonJsonParser and reports
 * only status failures. toLocalEvent forwards any event and value unchanged. While no handle is
 * set, both methods do nothing.
 */
package com.lanvifen.ekwplugins.jsbridge.x5;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lanvifen.ekwplugins.config.Constants;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.utils.EkwCommonJsonParser;

import org.json.JSONException;

/**
 * 原生供JS调用推送的类，JS通过addJavascriptInterface的方式调用其方法
 */
public class EkwJsInterface {
    /**
     * Stays null until setEventHandle is called; EkwX5WebView.addJsInterface sets it right after
     * registering this object.
     */
    private EkwJsBridge.EkwLocalEventHandle mEventHandle = null;

    public void setEventHandle(EkwJsBridge.EkwLocalEventHandle eventHandle) {
        this.mEventHandle = eventHandle;
    }

    /**
     * JS调用，获取页面定义的html数据
     */
    @JavascriptInterface
    public void showSource(String html) throws JSONException {
        if (mEventHandle != null) {
            try {
                // The parse result is discarded; only a StatusOneException from the parser leads
                // to an event.
                EkwCommonJsonParser.parse(html);
            } catch (EkwCommonJsonParser.StatusOneException soe) {
                String reason = soe.reason;
                if (TextUtils.isEmpty(reason)) {
                    reason = "加载失败，请稍候再试~";
                }
                html = reason;

                // A login-expired intent raises "ek_login_failed"; any other intent raises
                // "html_failure". Both carry the reason, or the default message when the reason is
                // empty.
                if (soe.intent == Constants.LOGIN_EXPIRED) {
                    mEventHandle.handleLocalEvent("ek_login_failed", html);
                } else {
                    mEventHandle.handleLocalEvent("html_failure", html);
                }
            } catch (JSONException jse) {
                // Unparsable HTML or any other error is only printed, and no event is sent.
                jse.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void toLocalEvent(String event, String value) throws JSONException {
        if (mEventHandle != null) {
            mEventHandle.handleLocalEvent(event, value);
        }
    }
}
