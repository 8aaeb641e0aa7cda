/*
 * Single-method listener that receives an event as a string.
 */
package com.lanvifen.ekwplugins.utils;

public interface EkwCallBack {
    void callBack(String event);
}
