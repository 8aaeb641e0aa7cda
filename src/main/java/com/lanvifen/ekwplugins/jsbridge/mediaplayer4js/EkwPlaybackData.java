/*
 * Holds one playback-status report: a status (one of the four constants), the current source,
 * duration, progress and an error message. The nested serializable class carries the options of a
 * play request with their defaults.
 */
package com.lanvifen.ekwplugins.jsbridge.mediaplayer4js;

import java.io.Serializable;

/**
 * 播放状态数据类
 */
public class EkwPlaybackData {
    public static final String STATUS_PLAYING = "playing";
    public static final String STATUS_PAUSED = "paused";
    public static final String STATUS_ERR = "error";
    public static final String STATUS_ENDED = "ended";
    public long duration;
    public String status;
    public String currentSrc;
    public long progress;
    public String errMsg;

    /**
     * Delegates with an empty errMsg, so this form never leaves errMsg null; duration and progress
     * stay 0 until they are assigned.
     */
    public EkwPlaybackData(String status, String currentSrc) {
        this(status, currentSrc, "");
    }

    public EkwPlaybackData(String status, String currentSrc, String errMsg) {
        this.status = status;
        this.currentSrc = currentSrc;
        this.errMsg = errMsg;
    }

    public static class EkwPlayData implements Serializable {
        public String src;
        public String run = "pause";
        public String callBack;
        public boolean newPlayer = true;
        public boolean pauseOthers = true;
        public long seekTime = -1;
        public boolean needDetails = false;
        public boolean loop = false;
        public boolean playLocalFile = false;
    }
}
