/*
 * Holds a source, its playing flag and its duration. The nested request type carries the queried
 * src and a callBack string. @Keep keeps both from being stripped or renamed.
 */
package com.lanvifen.ekwplugins.jsbridge.mediaplayer4js;

import androidx.annotation.Keep;

/**
 * Reply to playStatus.
 */
@Keep
public class EkwPlayStatusData {
    public String src;
    public boolean isPlaying;
    public int duration;

    public EkwPlayStatusData(String src, boolean isPlaying, int duration) {
        this.src = src;
        this.isPlaying = isPlaying;
        this.duration = duration;
    }

    @Keep
    public static class EkwPlayStatusReq {
        public String src;
        public String callBack;
    }
}
