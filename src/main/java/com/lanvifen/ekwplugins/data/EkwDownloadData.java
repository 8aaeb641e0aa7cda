/*
 * State of an audio download: the local paths collected so far, a progress value, a failure flag
 * and a cancel flag; Request carries the source list and a callback name.
 */
package com.lanvifen.ekwplugins.data;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class EkwDownloadData {
    //本地音频文件列表
    public List<String> localAudioSrcArr = new ArrayList<>();
    //下载进度
    public int loadingProgress = 0;
    //下载失败
    public boolean loadingFailed = false;
    //是否被取消
    public boolean cancel;

    /**
     * The cancel flag is not reset, so calling reset does not undo a cancellation.
     */
    public void reset(){
        loadingProgress = 0;
        localAudioSrcArr.clear();
        loadingFailed = false;
    }

    public class Request {
        public List<String> oriAudioSrcArr;
        public String callBack;
    }
}
