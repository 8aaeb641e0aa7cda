/*
 * Parameters for opening a new H5 page: URL, title, two string maps, orientation and full-screen
 * flags, transition animation, title bar height and colour, and result and refresh callbacks.
 */
package com.lanvifen.ekwplugins.data;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class EkwH5OpenViewData {
    public String url;
    public String title;
    public Map<String, String> data;
    public Map<String, String> intentData;
    public boolean retain = true;
    public boolean localTitleBar;
    public boolean isPortrait;
    public boolean fullScreen;
    //切换动画, 默认"none"
    public String anim = "none";
    public String callBack;

    //标题栏高度
    public int titleBarHeight;
    public boolean needRefresh;
    public String refreshCallBack;

    public EkwColorData naviBarColor;
}
