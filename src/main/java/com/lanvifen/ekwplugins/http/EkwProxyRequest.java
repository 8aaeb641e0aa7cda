package com.lanvifen.ekwplugins.http;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * The page's proxy / netProxy request; success and fail name the JS callbacks.
 */
@Keep
public class EkwProxyRequest {
    public String url;
    public String type;
    public Map<String, String> data;
    public String success;
    public String fail;
}
