/*
 * Gives empty bodies for every EkwWebViewListener callback, so a subclass overrides only the
 * page-load, error, title or progress events it needs and ignores the rest.
 */
package com.lanvifen.ekwplugins.jsbridge;

import android.view.ViewGroup;

public class EkwSimpleWebViewListener implements EkwWebViewListener {
    @Override
    public void onLoadStart(ViewGroup webView, String url) {
    }

    @Override
    public void onPageStarted(ViewGroup webView, String url) {
    }

    @Override
    public void onPageFinished(ViewGroup webView, String url) {
    }

    @Override
    public void onReceivedError(ViewGroup webView, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceiveTitle(ViewGroup webView, String title) {
    }

    @Override
    public void onProgressChanged(ViewGroup webView, int newProgress) {
    }
}
