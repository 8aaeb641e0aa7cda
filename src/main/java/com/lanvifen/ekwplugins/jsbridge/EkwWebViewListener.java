/*
 * Callbacks through which a web view host reports loading, page start and finish, load errors,
 * title and progress, each passing the view as a ViewGroup.
 */
package com.lanvifen.ekwplugins.jsbridge;

import android.view.ViewGroup;

public interface EkwWebViewListener {
    void onLoadStart(ViewGroup webView, String url);

    void onPageStarted(ViewGroup webView, String url);

    void onPageFinished(ViewGroup webView, String url);

    void onReceivedError(ViewGroup webView, int errorCode, String description, String failingUrl);

    void onReceiveTitle(ViewGroup webView, String title);

    void onProgressChanged(ViewGroup webView, int newProgress);
}
