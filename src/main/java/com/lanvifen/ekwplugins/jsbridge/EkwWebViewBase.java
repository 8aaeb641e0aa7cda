/*
 * Abstracts a web view for the bridge: lifecycle, page loading, history, calling named JS
 * functions with data, and registering an EkwLocalEventHandle under a tag. It also takes LAN
 * settings through LanProcessor; EkwJsBridge uses send, getUserAgent, addJsInterface and
 * setLanInfo.
 */
package com.lanvifen.ekwplugins.jsbridge;

import android.view.View;

import com.lanvifen.ekwplugins.utils.EkwCallBack;

import java.util.Map;

public interface EkwWebViewBase extends LanProcessor {
    void onPause();

    void onResume();

    void onDestroy();

    void loadURL(String url);

    void loadURL(String url, Map<String, String> params);

    void reload();

    void loadData(String data);

    void clearData();

    boolean back();

    boolean canGoBack();

    void send(String api);

    void send(String api, String data);

    void send(String api, String data, EkwCallBack strCall);

    void sendWindow(String str);

    String getUserAgent();

    void setWebViewListener(EkwWebViewListener listener);

    void setVisibility(int visibility);

    void addJsInterface(String tag, EkwJsBridge.EkwLocalEventHandle handle);

    void setLocalData(String localDomain, String localResourcePath);

    View getWebView();

    void stopLoad();
}
