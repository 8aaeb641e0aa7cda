/*
 * Bridges events from JavaScript in a web view to native work. The constructor registers an
 * EkwLocalEventHandle under the given flag. Each event is checked as JSON, rewritten with LAN data
 * when a valid LAN IP is set, and offered to the listener first. It is then dispatched by type on
 * the UI handler to system info, batch audio download, HTTP proxy or media pool playback, and
 * replies go to JS through mWeb.send with the caller's callback name. CommonData, the audio path
 * and the downloader are static and shared by every instance, and setCommData must be called first
 * or dispatched events are dropped.
 */
package com.lanvifen.ekwplugins.jsbridge;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lanvifen.ekwplugins.config.Constants;
import com.lanvifen.ekwplugins.data.EkwDownloadData;
import com.lanvifen.ekwplugins.data.EkwSysInfoData;
import com.lanvifen.ekwplugins.data.IllegalEventEntity;
import com.lanvifen.ekwplugins.http.EkwProxyRequest;
import com.lanvifen.ekwplugins.http.EkwProxyUtils;
import com.lanvifen.ekwplugins.http.EkwX5DownloadUtils;
import com.lanvifen.ekwplugins.jsbridge.mediaplayer4js.EkwMediaPlayerPool;
import com.lanvifen.ekwplugins.jsbridge.mediaplayer4js.EkwPlayStatusData;
import com.lanvifen.ekwplugins.jsbridge.mediaplayer4js.EkwPlaybackData;
import com.lanvifen.ekwplugins.utils.EkwCommonJsonParser;
import com.lanvifen.ekwplugins.utils.LANHelper;

import lib.common.data.json.JsonConverter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EkwJsBridge implements LanProcessor {

    private static final String TAG = "EkwJsBridge";
    
    /**
     * Shared download directory for audio; each constructor overwrites it and setCommData replaces
     * it when a downloadPath is given, so all instances see the last value written.
     */
    private static String mAudioPath;
    /**
     * Set through setLanInfo; while it passes LANHelper.checkIpValid, every incoming event JSON is
     * rewritten by LANHelper.getLanString with resParams before dispatch.
     */
    private String lanIp;
    private Map<String, String> resParams;
    private EkwWebViewBase mWeb;
    private Context mCtx;

    private EkwLocalEventHandle mLocalHandle;

    /**
     * Static and shared by all bridges; while null, the handler logs an error and drops every
     * event the listener did not claim.
     */
    private static CommonData mCommData;

    /**
     * A null downloadPath keeps the previous mAudioPath, for example the external-storage default
     * set by an earlier constructor.
     */
    public static void setCommData(CommonData commData) {
        EkwJsBridge.mCommData = commData;
        if (mCommData != null && mCommData.downloadPath != null)
            mAudioPath = commData.downloadPath;
    }
    
    private Handler mUIHandler;
    
    private EkwJsBridgeListener mListener;

    private EkwMediaPlayerPool mPool;
    
    /**
     * flag is the name under which the event handle is registered with web.addJsInterface; the
     * media pool is built from the same context, web view and UI handler.
     */
    public EkwJsBridge(Context ctx, @NonNull Handler uiHandler, @NonNull final EkwWebViewBase web, @NonNull String flag) {
        mCtx = ctx;
        mWeb = web;
        mUIHandler = uiHandler;
        mPool = new EkwMediaPlayerPool(mCtx, mWeb, mUIHandler);
        // Falls back to the external storage directory plus "/lanvifen/" when no CommonData or
        // download path has been set yet.
        mAudioPath = mCommData != null && mCommData.downloadPath != null ? mCommData.downloadPath : Environment.getExternalStorageDirectory() + "/lanvifen/";
        mLocalHandle = new EkwLocalEventHandle() {
            @Override
            public void handleLocalEvent(final String etype, final String eventJson) throws JSONException {
                // Runs before JSON checking and before the listener, so "goback" clears the shared
                // downloader even when its payload is invalid or the listener claims the event.
                if (etype.equals("goback")) {
                    //返回时取消所有下载任务
                    if (mDownloader != null) {
                        mDownloader.cancelAll();
                        mDownloader = null;
                    }
                }

                // Invalid JSON is reported to JS's errorLog and never reaches the listener or the
                // dispatch switch.
                if (isIllegalJson(eventJson)) {
                    sendIllegalEvent(etype, eventJson, "illegal json");
                    return;
                }

                //先拼接一下局域网地址
                final String jsonLAN;
                if (LANHelper.checkIpValid(lanIp))
                    jsonLAN = LANHelper.getLanString(eventJson, lanIp, resParams);
                else
                    jsonLAN = eventJson;

                //留给客户端特定事件响应方法
                if (mListener != null && mListener.customizedLocalEvent(etype, jsonLAN))
                    return;

                // These checks come after the listener, so a customized handler still runs after
                // release() or while CommonData is missing; only built-in events are dropped.
                if (mUIHandler == null) return;

                if (mCommData == null) {
                    Log.e(TAG, "mCommData is null!");
                    return;
                }
                // Built-in events run on the UI handler's thread; an event type not matched by a
                // case is ignored without any reply or error.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (etype) {
                            case "getSysInfo":
                                // A null conversion result is reported as "illegal json";
                                // otherwise the reply is sent to the JS function named by
                                // request.callBack.
                                EkwSysInfoData.Request request = JsonConverter.fromJson(jsonLAN, EkwSysInfoData.Request.class);
                                if (request == null) {
                                    sendIllegalEvent(etype, jsonLAN, "illegal json");
                                    break;
                                }
                                // The user agent is filled in from the web view just before
                                // sending, so it reflects the current web view rather than
                                // CommonData.
                                EkwSysInfoData data = EkwSysInfoData.generateSysInfoData(request.request, mCtx, mCommData);
                                if (null != mWeb) {
                                    data.agent = mWeb.getUserAgent();
                                    mWeb.send(request.callBack, JsonConverter.toJson(data));
                                }
                                break;
                            case "fetchLocalAudioSrc":
                                // The static field is read into a local once; starting a new fetch
                                // cancels any batch still running, and downloadAudio then replaces
                                // mDownloader.
                                EkwX5DownloadUtils running = mDownloader;
                                if (running != null)
                                    running.cancelAll();
                                final EkwDownloadData.Request downloadReq = JsonConverter.fromJson(jsonLAN, EkwDownloadData.Request.class);
                                // callBack is required because download progress is reported only
                                // to that JS function; a null request gets "illegal json" and an
                                // empty callBack gets "illegal parameter callBack".
                                if (downloadReq == null || TextUtils.isEmpty(downloadReq.callBack)) {
                                    String descr = downloadReq != null ? String.format("illegal parameter %s", "callBack") : "illegal json";
                                    sendIllegalEvent(etype, jsonLAN, descr);
                                    break;
                                }
                                downloadAudio(downloadReq);
                                break;
                            case "proxy":
                            case "netProxy":
                                // Proxy requests also cancel any running audio download batch
                                // before starting.
                                EkwX5DownloadUtils pending = mDownloader;
                                if (pending != null)
                                    pending.cancelAll();
                                final EkwProxyRequest proxyRequest = JsonConverter.fromJson(jsonLAN, EkwProxyRequest.class);
                                // A missing url is reported twice: to JS errorLog, and to the
                                // listener with an empty api, Constants.LOCAL_COMMON_CODE and a
                                // delay of -1.
                                if (proxyRequest == null || TextUtils.isEmpty(proxyRequest.url)) {
                                    String descr = proxyRequest != null ? String.format("illegal parameter %s", "url") : "illegal json";
                                    sendIllegalEvent(etype, jsonLAN, descr);
                                    if (mListener != null)
                                        mListener.onNetProxyFailed("", jsonLAN, Constants.LOCAL_COMMON_CODE, "请求数据异常", -1);
                                    break;
                                }
                                // Both callbacks post the JS reply to the UI handler but notify
                                // the listener directly, so the listener can be called before the
                                // posted send runs.
                                EkwProxyUtils proxy = new EkwProxyUtils(mCtx, mCommData, new EkwProxyUtils.ProxyCallBack() {
                                    @Override
                                    public void onFailed(String url, int code, String errMsg, String jsMsg, long delayMs) {
                                        if (mUIHandler == null) return;
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                //这里判断目前客户端是否已经关闭，如果关闭了，则取消不做响应
                                                if (null != mWeb && proxyRequest != null) {
                                                    // "netProxy" hands jsMsg to the JS fail function,
                                                    // while "proxy" hands errMsg.
                                                    if ("netProxy".equals(etype))
                                                        mWeb.send(proxyRequest.fail, jsMsg);
                                                    else
                                                        mWeb.send(proxyRequest.fail, errMsg);
                                                }
                                            }
                                        });
                                        if (mListener != null)
                                            mListener.onNetProxyFailed(url, jsonLAN, code, errMsg, delayMs);
                                    }

                                    @Override
                                    public void onSuccess(String url, final String result, long delayMs) {
                                        if (mUIHandler == null) return;
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                //这里判断目前客户端是否已经关闭，如果关闭了，则取消不做响应
                                                if (null != mWeb && proxyRequest != null) {
                                                    // "netProxy" forwards the raw result; "proxy" first
                                                    // runs EkwCommonJsonParser.parse, sending success on
                                                    // a normal parse, the exception's reason on
                                                    // StatusOneException, and the raw result on
                                                    // JSONException.
                                                    if ("netProxy".equals(etype)) {
                                                        mWeb.send(proxyRequest.success, result);
                                                    } else {
                                                        //这里方式特殊，先做一道解析，然后返回不同结果。
                                                        try {
                                                            EkwCommonJsonParser.parse(result);
                                                            mWeb.send(proxyRequest.success, result);
                                                        } catch (EkwCommonJsonParser.StatusOneException e) {
                                                            mWeb.send(proxyRequest.fail, e.reason);
                                                        } catch (JSONException e) {
                                                            //解析异常时将原始结果作为失败返回
                                                            mWeb.send(proxyRequest.fail, result);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                        if (mListener != null)
                                            mListener.onNetProxySuccess(url, jsonLAN, result, delayMs);
                                    }
                                });
                                proxy.handleRequest(proxyRequest);
                                break;
                            case "playAudio":
                                EkwPlaybackData.EkwPlayData playData = JsonConverter.fromJson(jsonLAN, EkwPlaybackData.EkwPlayData.class);
                                // Only a null callBack is rejected here, so an empty callBack
                                // passes, unlike the other event types, which use
                                // TextUtils.isEmpty.
                                if (playData == null || playData.callBack == null) {
                                    String descr = playData != null ? String.format("illegal parameter %s", "callBack") : "illegal json";
                                    sendIllegalEvent(etype, jsonLAN, descr);
                                    break;
                                }
                                // Any run value other than "play" is treated as a pause of
                                // playData.src.
                                if (playData.run.equals("play")) {
                                    // seekTime is narrowed to int before it reaches the pool.
                                    mPool.play(playData.src, (int) playData.seekTime, playData.newPlayer, playData.callBack, playData.pauseOthers, playData.needDetails, playData.loop, playData.playLocalFile);
                                } else {
                                    mPool.pause(playData.src, playData.callBack);
                                }
                                break;
                            case "playStatus":
                                EkwPlayStatusData.EkwPlayStatusReq reqData = JsonConverter.fromJson(jsonLAN, EkwPlayStatusData.EkwPlayStatusReq.class);
                                if (reqData == null || TextUtils.isEmpty(reqData.callBack)) {
                                    String descr = reqData != null ? String.format("illegal parameter %s", "callBack") : "illegal json";
                                    sendIllegalEvent(etype, jsonLAN, descr);
                                    break;
                                }
                                // Duration is resolved asynchronously; the reply carries src, the
                                // pool's current playing state for that src and the duration, and
                                // is skipped if the bridge was released meanwhile.
                                mPool.getDurationAsync(reqData, new EkwMediaPlayerPool.OnPrepareCallback() {
                                    @Override
                                    public void onPrepareSucc(EkwPlayStatusData.EkwPlayStatusReq reqData, int duration) {
                                        if (null != mWeb) {
                                            EkwPlayStatusData playStatusData = new EkwPlayStatusData(reqData.src, mPool.isPlaying(reqData.src), duration);
                                            mWeb.send(reqData.callBack, JsonConverter.toJson(playStatusData));
                                        }
                                    }
                                });
                                break;
                        }
                    }
                });
            }
        };
        web.addJsInterface(flag, mLocalHandle);
    }
    
    /**
     * Implemented inside the constructor and handed to EkwWebViewBase.addJsInterface;
     * implementations may throw JSONException back to the caller.
     */
    public interface EkwLocalEventHandle {
        /**
         * 基于Android本地提供给JS的本地回调接口
         *
         * @param eventFlag 唯一标记符
         * @param eventJson 入参
         */
        void handleLocalEvent(String eventFlag, String eventJson) throws JSONException;
    }

    /**
     * Static, so only one download batch is tracked across all bridges; downloadAudio replaces it,
     * and "goback", fetch and proxy events cancel it.
     */
    private static EkwX5DownloadUtils mDownloader;

    /**
     * 批量下载音频，并将下载进度回调给JS
     */
    public void downloadAudio(final EkwDownloadData.Request downloadReq) {
        // Each progress update is serialized to JSON on the callback's thread and then posted to
        // the UI handler, where it is sent to downloadReq.callBack if the web view is still set.
        mDownloader = new EkwX5DownloadUtils(mCtx, mCommData, new EkwX5DownloadUtils.EkwX5DownloadCallback() {
            @Override
            public void onProgress(final EkwDownloadData data) {
                if (mUIHandler == null) return;
                final String json = JsonConverter.toJson(data);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mWeb != null)
                            mWeb.send(downloadReq.callBack, json);
                    }
                });
            }
        });
        // Every source in oriAudioSrcArr is downloaded into the shared mAudioPath.
        mDownloader.downloadBatch(downloadReq.oriAudioSrcArr, mAudioPath);
    }


    /**
     * 字符串是否是非法json格式
     */
    public boolean isIllegalJson(String json) {
        // Null or empty text counts as legal, and so does text not starting with "{" or "[", which
        // is never parsed; for example "{a" returns true while "abc" returns false.
        if (!TextUtils.isEmpty(json)) {
            try {
                if (json.startsWith("{")) {
                    new JSONObject(json);
                } else if (json.startsWith("[")) {
                    new JSONArray(json);
                }
            } catch (JSONException e) {
                return true;
            }
        }
        return false;
    }

    /**
     * 调用此方法会回调JS方法
     *
     * @param callBack js回调定义的函数名
     * @param json     回调数据
     */
    public void toJs(String callBack, String json) {
        // Must not be called after release(), which sets mWeb to null.
        mWeb.send(callBack, json);
    }

    /**
     * 进入后台时暂停播放
     */
    public void onBackground() {
        //Android回归到后台
        mPool.pause();
    }

    /**
     * 回到前台时恢复播放
     */
    public void onForeground() {
        //从Android后台回到前台
        mPool.resume();
    }

    /**
     * 释放当前JS桥，仅仅释放mPool，mWeb的释放交给使用者自己释放
     */
    public void release() {
        // Nulling these makes queued runnables and later callbacks skip their sends, and makes new
        // built-in events return early.
        mCtx = null;
        mUIHandler = null;
        mWeb = null;
        mPool.release();
    }

    /**
     * Releases only the media pool; the context, handler and web view references are kept.
     */
    public void resetMedia() {
        mPool.release();
    }

    /**
     * Same as the three-argument form with an empty description.
     */
    public void sendIllegalEvent(String name, String json) {
        sendIllegalEvent(name, json, "");
    }

    @Override
    public void setLanInfo(String ip, Map<String, String> resParams) {
        // Stored for rewriting later events and also forwarded to the web view so both use the
        // same LAN settings.
        lanIp = ip;
        this.resParams = resParams;
        //同时设置web的参数
        if (null != mWeb)
            mWeb.setLanInfo(ip, resParams);
    }

    public void setListener(EkwJsBridgeListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns the last path written by any constructor or setCommData.
     */
    public static String getAudioPath() {
        return mAudioPath;
    }

    /**
     * Sends a serialized IllegalEventEntity to the JS function "errorLog"; mWeb is checked again
     * inside the runnable because release() may run between post and execution.
     */
    public void sendIllegalEvent(final String name, final String json, final String descr) {
        //将错误事件发出到JS上
        if (null == mWeb || null == mUIHandler) return;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                IllegalEventEntity entity = new IllegalEventEntity(name, json, descr);
                if (mWeb != null)
                    mWeb.send("errorLog", JsonConverter.toJson(entity));
            }
        });
    }

    /**
     * Configuration shared by every bridge through setCommData and passed to the proxy, downloader
     * and system info builders.
     */
    public static class CommonData {
        /**
         * 登录用户ID
         */
        public String uid;
        /**
         * 登录Token
         */
        public String token;
        /**
         * 是否全局使用Https进行网络请求
         */
        public boolean useHttps;
        /**
         * 线上模式
         */
        public boolean onlineMode;
        /**
         * 音频下载存放地址
         */
        public String downloadPath;
        public String crtPath;
        /**
         * 全局增加请求头的项
         */
        public Map<String, String> httpHeaders;
        /**
         * 全局增加请求参数
         */
        public Map<String, String> httpParams;

        public String localResourcePath;
        public String localDomain;

        /**
         * Defaults: uid "-1", empty token, HTTPS and online mode on, and empty mutable maps so
         * callers can add headers and params without null checks; a null downloadPath makes the
         * bridge use its external-storage default.
         */
        public CommonData() {
            uid = "-1";
            token = "";
            useHttps = true;
            onlineMode = true;
            crtPath = null;
            downloadPath = null;
            httpParams = new HashMap<>();
            httpHeaders = new HashMap<>();
        }
    }
}
