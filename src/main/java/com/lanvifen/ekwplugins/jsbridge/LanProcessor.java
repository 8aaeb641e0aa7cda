/*
 * Single-method contract for receiving a LAN IP and its resource parameters.
 */
package com.lanvifen.ekwplugins.jsbridge;

import java.util.Map;

public interface LanProcessor {
    /**
     * 设置局域网IP及资源参数
     */
    void setLanInfo(String ip, Map<String, String> resParams);
}
