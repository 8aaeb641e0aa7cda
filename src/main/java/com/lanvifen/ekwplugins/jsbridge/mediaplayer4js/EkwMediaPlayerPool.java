/*
 * Plays audio for a page hosted in a WebView and reports each player's state back to it as JSON
 * events ("playing", "paused", "ended", "error") sent to the JS event name given with each
 * request. play() checks the url, may pause the other players, swaps in a locally cached file or
 * normalizes the url, rejects http urls while offline, and then creates a new EkwMediaPlayer or
 * reuses one from the list. Each wrapper starts loading in its constructor, and its listeners
 * drive the rest: prepared, then optional seek, then doStart, then completion into doEnd and
 * removal. While a player asks for details, a self-reposting runnable on the weakly held Handler
 * sends progress every 200 ms. The loops over the list lock on the class object, a lock that all
 * pool instances share, and mLatestUrl records the url of the most recent load so a reused player
 * can skip reloading.
 */
package com.lanvifen.ekwplugins.jsbridge.mediaplayer4js;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.jsbridge.EkwWebViewBase;
import com.lanvifen.ekwplugins.utils.FileUtils;
import com.lanvifen.ekwplugins.utils.NetworkUtils;

import lib.common.data.json.JsonConverter;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 这个类满足如下要求
 * 1. 播放宿主Webview传递的音频文件，或者网络url链接
 * 2. 可以播放多个音频，这些音频可以同时播放，也可以根据加参数自动暂停其他音频
 * 3. 播放完毕后，可以通知宿主Webview（js传值）
 * 4. 播放进度定时通知宿主Webview
 */
public class EkwMediaPlayerPool {
    private static final String TAG = "EkwMediaPlayerPool";
    /**
     * Mutable switch read by printf; when false, nothing is logged.
     */
    public static boolean LOG_ENABLE = true;

    /**
     * Logs at error level under the tag "ttt" rather than TAG, and only while LOG_ENABLE is set.
     */
    private void printf(String msg) {
        if (LOG_ENABLE)
            Log.e("ttt", msg);
    }

    /**
     * Used only for connectivity checks; release() sets it to null, after which both the offline
     * pre-check in play() and the offline branch of the error message are skipped.
     */
    private Context mCxt;
    private EkwWebViewBase mWebView;
    /**
     * Ordered oldest first; reuse takes the last element, and a matched player is moved to the
     * end, so the tail is the most recently requested player.
     */
    private LinkedList<EkwMediaPlayer> mPlayers;
    /**
     * Held weakly so the pool does not keep the Handler alive; every use checks get() for null,
     * and once the Handler is gone progress posting quietly stops.
     */
    private WeakReference<Handler> mHandler;


    /**
     * play() still creates a player while the list holds 4 or fewer, so the list can reach 5; for
     * example, with 4 players and newPlayer true a fifth is added, and the next such request
     * reuses one. handlePlayEnd trims finished players once the size reaches 4.
     */
    private static final int MAX_PLAYER_CT = 4;
    /**
     * 间隔200ms 返回一次音频播放进度
     */
    private static final int PROGRESS_INTERVAL = 200;
    /**
     * Pool-wide rather than per player; set whenever prepareAsync is issued (constructor, reload,
     * https-to-http retry) and cleared when an error resets a player, so the next play of that url
     * reloads it.
     */
    private String mLatestUrl;
    /**
     * Codes used below: 10000 for a missing or too-short url, 10001 for a failed setDataSource,
     * 10002 for a failed http retry.
     */
    private String ERR_MSG_ONE = "音频播放失败，请稍后重试(%d)";
    /**
     * Filled with the MediaPlayer error's what and extra when the device is online.
     */
    private String ERR_MSG_TWO = "音频播放失败，请稍后重试(%d_%d)";
    /**
     * Used with what and extra when offline during playback, and with 0_0 when play() refuses an
     * http url up front.
     */
    private String ERR_MSG_NET = "网络异常，请检查网络设置后重试(%d_%d)";


    /**
     * No players are created here; the first play() call creates them.
     */
    public EkwMediaPlayerPool(Context context, EkwWebViewBase webView, Handler handler) {
        mCxt = context;
        mWebView = webView;
        mHandler = new WeakReference<>(handler);
        mPlayers = new LinkedList<>();
        mLatestUrl = null;

    }

    private boolean canPlay(EkwMediaPlayer player) {
        return player.mState == EkwMediaPlayerPool.State.PLAY_END
                || player.mState == EkwMediaPlayerPool.State.PREPARED
                || player.mState == EkwMediaPlayerPool.State.PAUSED;
    }

    /**
     * True when url2 equals url1 itself or the absolute path of url1's cached file, so pausing by
     * a remote url also reaches a player that is playing the local copy; a null url1 never
     * matches.
     */
    private static boolean urlEqual(String url1, String url2) {
        if (url1 == null) return false;
        File file = new File(EkwJsBridge.getAudioPath(), FileUtils.convertUrlToFileName(url1));
        return (file.getAbsolutePath().equals(url2) || url1.equals(url2));
    }

    /**
     * Null becomes an empty string. For urls containing both "hivoice.cn" and ".mp3", every ".mp3"
     * is removed; after that, any ".wav.mp3" becomes ".wav". For example, ".../a.wav.mp3" on
     * another host turns into ".../a.wav".
     */
    private static String checkAudioUrl(String url) {
        if (url == null) return "";
        boolean containsHivoiceURL = url.contains("hivoice.cn") && url.contains(".mp3");
        String tempAudioURL = containsHivoiceURL ? url.replace(".mp3", "") : url;
        tempAudioURL = tempAudioURL.replace(".wav.mp3", ".wav");
        return tempAudioURL;
    }

    /**
     * 这必须是新建播放对象，此时认为旧的无可复的
     */
    private void playWithNewPlayer(String url, String jsEvent,
                                   int offset, boolean needDetails, boolean isLoop) {
        // The constructor already calls setDataSource and prepareAsync, so the new player starts
        // loading before it joins the list.
        EkwMediaPlayer player = new EkwMediaPlayer(url, jsEvent,
                offset, needDetails, isLoop, this);

        synchronized (EkwMediaPlayerPool.class) {
            mPlayers.add(player);
        }
    }

    /**
     * 播放策略——先找url和jsEvent都相同的播放器，找不到则复用最后一个，都没有则新建
     */
    private void playWithOldPlayer(String url, String jsEvent,
                                   int offset, boolean needDetails, boolean isLoop) {
        // The lookup matches url and jsEvent together. If nothing matches, the tail player is
        // taken whatever its url. A matched player is moved to the tail so it counts as most
        // recent.
        EkwMediaPlayer tempPlayer = null;
        // 找现有的播放器
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer player : mPlayers) {
                if (url.equals(player.mUrl) && jsEvent.equals(player.mJsEvent)) {
                    tempPlayer = player;
                    break;
                }
            }
            if (tempPlayer == null) {
                if (mPlayers.size() > 0)
                    tempPlayer = mPlayers.getLast();
            } else {
                mPlayers.remove(tempPlayer);
                mPlayers.add(tempPlayer);
            }
        }
        // The list was empty, so there is nothing to reuse.
        if (tempPlayer == null) {
            playWithNewPlayer(url, jsEvent, offset, needDetails, isLoop);
            return;
        }
        // 更新播放器
        tempPlayer.mJsEvent = jsEvent;
        tempPlayer.mOffsetMs = offset;
        tempPlayer.mNeedDetails = needDetails;
        tempPlayer.mLoop = isLoop;
        tempPlayer.mPlayer.setLooping(isLoop);
        // 判断播放源是否发生变化
        if (url.equals(mLatestUrl) && tempPlayer.mLoadedUrl != null) {
            // [播放位置] {自动播放} [状态]
            if (offset >= 0) {
                tempPlayer.mPlayer.seekTo(offset);
                tempPlayer.mState = EkwMediaPlayerPool.State.SEEKING;
                tempPlayer.mPlayer.setOnSeekCompleteListener(tempPlayer.mCompleteCb);
            } else if (tempPlayer.mState == EkwMediaPlayerPool.State.PAUSED
                    || tempPlayer.mState == EkwMediaPlayerPool.State.PLAY_END) {
                doStart(tempPlayer);
            }
        } else {
            // [重新设置] {IDLE} [状态]
            tempPlayer.mPlayer.reset();
            tempPlayer.mState = EkwMediaPlayerPool.State.IDLE;
            tempPlayer.mLoadedUrl = null;
            if (mHandler != null && mHandler.get() != null && tempPlayer.mCallbackActivate) {
                mHandler.get().removeCallbacks(tempPlayer.mCallbackRunnable);
                tempPlayer.mCallbackActivate = false;
            }
            try {
                // mUrl is assigned before setDataSource so that a failure right away is reported
                // under the new url; on success the existing onPrepared listener continues the
                // flow.
                tempPlayer.mUrl = url;
                tempPlayer.mPlayer.setDataSource(url);
                tempPlayer.mState = EkwMediaPlayerPool.State.SOURCE_SET;
                tempPlayer.mPlayer.prepareAsync();
                mLatestUrl = url;
            } catch (IOException e) {
                tempPlayer.mState = EkwMediaPlayerPool.State.SOURCE_ERR;
                doError(tempPlayer, String.format(ERR_MSG_ONE, 10001));
            } catch (IllegalStateException e) {
                tempPlayer.mState = EkwMediaPlayerPool.State.SOURCE_ERR;
                doError(tempPlayer, String.format(ERR_MSG_ONE, 10001));
            }
        }
    }

    /**
     * Called from the completion listener. The MediaPlayer is released but the field is not
     * nulled, and this removal happens outside the class lock.
     */
    private void removeEkwMediaPlayer(EkwMediaPlayer player) {
        if (player.mPlayer != null)
            player.mPlayer.release();

        mPlayers.remove(player);
    }

    /**
     * Reached through onError when extra is -1011. The loop walks backwards so removing by index
     * does not skip elements. It drops every player whose url matches ignoring case, the failed
     * one included, and then adds one fresh wrapper with the failed player's settings, which
     * starts loading again. For example, [A(u), B(v), C(U)] with A failing becomes [B, new(u)].
     */
    private void releasePlayers(EkwMediaPlayer failedPlayer) {
        if (failedPlayer == null || failedPlayer.mUrl == null) return;
        synchronized (EkwMediaPlayerPool.class) {
            for (int i = mPlayers.size() - 1; i >= 0; i--) {
                EkwMediaPlayer player = mPlayers.get(i);
                if (player == null) continue;
                if (failedPlayer.mUrl.equalsIgnoreCase(player.mUrl)) {
                    MediaPlayer media = player.mPlayer;
                    if (media != null) {
                        media.release();
                        player.mPlayer = null;
                    }
                    mPlayers.remove(i);
                }
            }

            EkwMediaPlayer player = new EkwMediaPlayer(failedPlayer.mUrl,
                    failedPlayer.mJsEvent, failedPlayer.mOffsetMs,
                    failedPlayer.mNeedDetails, failedPlayer.mLoop, this);
            mPlayers.add(player);
        }
    }

    /**
     * Players still loading are paused too: their state becomes PAUSED, which makes onPrepared
     * return before starting. Each paused player sends "paused" to its own event.
     */
    private void handlePauseOthers() {
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer player : mPlayers) {
                if (player.mState != EkwMediaPlayerPool.State.IDLE
                        && player.mState != EkwMediaPlayerPool.State.SOURCE_ERR
                        && player.mState != EkwMediaPlayerPool.State.PLAY_END)
                    doPause(player, null);
            }
        }
    }

    /**
     * Runs only while the list holds 4 or more and removes finished players from the front. The
     * index does not advance after a removal because the next element shifts into it. For example,
     * with 5 players and index 0 and 2 ended: remove 0 (size 4), keep the new index 0, move to 1
     * (formerly 2), remove it, size 3, stop.
     */
    private void handlePlayEnd() {
        synchronized (EkwMediaPlayerPool.class) {
            int i = 0;
            while (mPlayers.size() >= MAX_PLAYER_CT && i < mPlayers.size()) {
                EkwMediaPlayer player = mPlayers.get(i);
                if (player.mState == EkwMediaPlayerPool.State.PLAY_END) {
                    player.mPlayer.release();
                    mPlayers.remove(player);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Stops anything playing, releases every MediaPlayer, cancels progress posts and empties the
     * list. The pool can still create new players afterwards, but without a context the network
     * checks no longer run.
     */
    public void release() {
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer player : mPlayers) {
                if (player.mState == State.PLAYING) {
                    if (player.mPlayer != null)
                        player.mPlayer.stop();
                }
                if (player.mPlayer != null)
                    player.mPlayer.release();
                if (player.mCallbackActivate && mHandler != null && mHandler.get() != null) {
                    mHandler.get().removeCallbacks(player.mCallbackRunnable);
                    player.mCallbackActivate = false;
                }
            }
            mCxt = null;
            mPlayers.clear();
        }
    }

    /**
     * 向宿主Webview更新进度
     */
    private void doProgress(EkwMediaPlayer player) {
        // Sends nothing until the player is prepared (mLoadedUrl set) and still has a MediaPlayer.
        // An unknown duration (negative) is reported as 0 for both duration and progress.
        EkwPlaybackData data = new EkwPlaybackData("playing", player.mUrl);
        if (player.mPlayer == null || player.mLoadedUrl == null) return;
        data.duration = player.mPlayer.getDuration();
        if (data.duration < 0) {
            data.duration = 0;
            data.progress = 0;
        } else {
            data.progress = player.mPlayer.getCurrentPosition();
        }
        if (mWebView != null)
            mWebView.send(player.mJsEvent, JsonConverter.toJson(data));
    }

    /**
     * 向宿主Webview更新结束
     */
    private void doEnd(EkwMediaPlayer player) {
        // Reports the final position, cancels progress posting, rewinds and stops, and then marks
        // PLAY_END so handlePlayEnd can trim this player. The event is sent only while the list is
        // not empty, which is not the case after release().
        EkwPlaybackData data = new EkwPlaybackData("ended", player.mUrl);
        data.duration = player.mPlayer.getDuration();
        if (data.duration < 0) {
            data.progress = 0;
            data.duration = 0;
        } else {
            data.progress = player.mPlayer.getCurrentPosition();
        }
        printf("doEnd " + player);
        if (mWebView != null && !mPlayers.isEmpty()) {
            mWebView.send(player.mJsEvent, JsonConverter.toJson(data));
        }
        if (mHandler != null && mHandler.get() != null && player.mCallbackActivate) {
            mHandler.get().removeCallbacks(player.mCallbackRunnable);
            player.mCallbackActivate = false;
        }
        player.mPlayer.seekTo(0);
        player.mPlayer.stop();
        player.mState = State.PLAY_END;
        handlePlayEnd();
    }

    /**
     * 向宿主Webview更新开始
     */
    private void doStart(EkwMediaPlayer player) {
        // An unprepared player is only marked PLAYING. It sends one progress event at once, which
        // doProgress drops until prepared, and then replaces any pending post with a new one, so
        // each player has at most one progress chain.
        if (player.mLoadedUrl != null)
            player.mPlayer.start();
        player.mState = State.PLAYING;
        printf("doStart " + player);
        doProgress(player);
        if (player.mNeedDetails) {
            if (mHandler != null && mHandler.get() != null) {
                if (player.mCallbackActivate) {
                    mHandler.get().removeCallbacks(player.mCallbackRunnable);
                    player.mCallbackActivate = false;
                }
                mHandler.get().postDelayed(player.mCallbackRunnable, PROGRESS_INTERVAL);
                player.mCallbackActivate = true;
            }
        }
    }

    /**
     * 向宿主Webview更新错误
     *
     * @param player 失败的播放器
     * @param errMsg 失败的信息
     */
    private void doError(EkwMediaPlayer player, String errMsg) {
        // Only reports the error; callers set the player's state themselves.
        if (mWebView != null) {
            EkwPlaybackData data = new EkwPlaybackData("error", player.mUrl, errMsg);
            mWebView.send(player.mJsEvent, JsonConverter.toJson(data));
            printf("doError--->>" + player);
        }
    }

    /**
     * By enum order, PLAY_END and SOURCE_ERR are the states at or after PLAY_END, so ended or
     * failed players are left alone. A player still preparing is marked PAUSED without a call to
     * pause(). A non-null jsEvent redirects this one "paused" event.
     */
    private void doPause(EkwMediaPlayer player, String jsEvent) {
        if (player.mState.ordinal() >= State.PLAY_END.ordinal()) {
            return;
        }
        if (player.mPlayer.isPlaying()) {
            player.mPlayer.pause();
        }
        player.mState = State.PAUSED;
        printf("doPause " + player);
        if (mWebView != null) {
            EkwPlaybackData data = new EkwPlaybackData("paused", player.mUrl);
            if (player.mLoadedUrl != null && player.mPlayer.getDuration() > 0) {
                data.duration = player.mPlayer.getDuration();
                data.progress = player.mPlayer.getCurrentPosition();
            } else {
                data.duration = 0;
                data.progress = 0;
            }
            jsEvent = jsEvent == null ? player.mJsEvent : jsEvent;
            mWebView.send(jsEvent, JsonConverter.toJson(data));
        }
        if (mHandler != null && mHandler.get() != null && player.mCallbackActivate) {
            mHandler.get().removeCallbacks(player.mCallbackRunnable);
            player.mCallbackActivate = false;
        }
    }

    /**
     * 播放方法
     *
     * @param url          播放源
     * @param offsetMs     播放位置 单位毫秒
     * @param newPlayer    是否需要新申请播放对象
     * @param jsEvent      播放进度，需要返回的js方法名，形如function(obj){}
     * @param pauseOthers  需要暂停其他播放
     * @param needDetail   需要定时返回进度，true=200ms
     * @param isLoop       是否循环播放,一直循环播放
     * @param isAccessLocal 是否允许读取本地
     */
    public void play(String url, int offsetMs, boolean newPlayer, String jsEvent,
                     boolean pauseOthers, boolean needDetail, boolean isLoop, boolean isAccessLocal) {
        // A null url or one under 4 characters gets error 10000, sent to jsEvent.
        if (url == null || url.length() < 4) {
            if (mWebView != null) {
                EkwPlaybackData data = new EkwPlaybackData("error", url, String.format(ERR_MSG_ONE, 10000));
                mWebView.send(jsEvent, JsonConverter.toJson(data));
            }
            return;
        }

        // 首先暂停(如果需要)
        if (pauseOthers) {
            // This runs before the url is resolved, so the requested player may be paused too; the
            // reuse path then restarts it.
            handlePauseOthers();
        }

        // 允许读取本地时，优先使用本地已有的音频文件
        if (isAccessLocal) {
            // The cache lookup uses the url as received, before checkAudioUrl. When the file
            // exists, its absolute path replaces the url and no network check follows.
            File file = new File(EkwJsBridge.getAudioPath(), FileUtils.convertUrlToFileName(url));
            if (file.isFile() && file.exists()) url = file.getAbsolutePath();
            else url = checkAudioUrl(url);
        } else {
            url = checkAudioUrl(url);
        }
        // The offline rejection applies only to http or https urls, and only while both a context
        // and a WebView are present.
        if (url.startsWith("http") && mCxt != null && !NetworkUtils.isConnected(mCxt) && mWebView != null) {
            EkwPlaybackData data = new EkwPlaybackData("error", url, String.format(ERR_MSG_NET, 0, 0));
            mWebView.send(jsEvent, JsonConverter.toJson(data));
            return;
        }
        // newPlayer is honoured while the list holds 4 or fewer; otherwise the request falls back
        // to reuse.
        if (newPlayer && mPlayers.size() <= MAX_PLAYER_CT) {
            playWithNewPlayer(url, jsEvent, offsetMs, needDetail, isLoop);
        } else {
            playWithOldPlayer(url, jsEvent, offsetMs, needDetail, isLoop);
        }
    }

    /**
     * Pauses every active player, each reporting to its own event.
     */
    public void pause() {
        handlePauseOthers();
    }

    /**
     * Pauses every player matching through urlEqual; the return value is false in every case.
     */
    public boolean pause(String url, String jsEvent) {
        url = checkAudioUrl(url);
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer player : mPlayers) {
                if (urlEqual(url, player.mUrl)) {
                    doPause(player, jsEvent);
                }
            }
        }
        return false;
    }

    /**
     * Only PAUSED players with a MediaPlayer restart. No event is sent, but the progress chain is
     * posted again when details are wanted and none is pending.
     */
    public void resume() {
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer player : mPlayers) {
                if (player.mState == State.PAUSED && player.mPlayer != null) {
                    player.mPlayer.start();
                    player.mState = State.PLAYING;
                    if (player.mNeedDetails && !player.mCallbackActivate && mHandler != null && mHandler.get() != null) {
                        mHandler.get().postDelayed(player.mCallbackRunnable, PROGRESS_INTERVAL);
                        player.mCallbackActivate = true;
                    }
                }
            }
        }
    }

    /**
     * Exact match on the normalized url only, without the cached-file match that pause uses; the
     * first match decides the answer.
     */
    public boolean isPlaying(String url) {
        url = checkAudioUrl(url);
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer player : mPlayers) {
                if (url.equals(player.mUrl)) return player.mPlayer.isPlaying();
            }
        }
        return false;
    }

    /**
     * Receives the original request and the duration in milliseconds, with 0 meaning it could not
     * be determined.
     */
    public interface OnPrepareCallback {
        void onPrepareSucc(EkwPlayStatusData.EkwPlayStatusReq data, int duration);
    }

    /**
     * When a prepared pooled player already has the url, the callback runs synchronously with its
     * duration. Otherwise a throwaway MediaPlayer is prepared and released in its own callbacks,
     * and any failure reports 0.
     */
    public void getDurationAsync(final EkwPlayStatusData.EkwPlayStatusReq req, final OnPrepareCallback callback) {
        final String url = checkAudioUrl(req.src);
        synchronized (EkwMediaPlayerPool.class) {
            for (EkwMediaPlayer player : mPlayers) {
                if (url.equals(player.mUrl) && player.mLoadedUrl != null) {
                    if (callback != null)
                        callback.onPrepareSucc(req, player.mPlayer.getDuration());
                    return;
                }
            }

        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    int duration = mediaPlayer.getDuration();
                    mediaPlayer.release();
                    if (callback != null)
                        callback.onPrepareSucc(req, duration);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    mediaPlayer.release();
                    if (callback != null)
                        callback.onPrepareSucc(req, 0);
                    return true;
                }
            });
        } catch (IOException e) {
            player.release();
            if (callback != null)
                callback.onPrepareSucc(req, 0);
        }
    }

    /**
     * 描述播放状态的状态机
     */
    enum State {
        /**
         * 类被构造时的空状态，或者重置状态，无任何数据
         */
        IDLE,
        /**
         * 已经调用{@link MediaPlayer#setDataSource(String)}，只有播放源
         */
        SOURCE_SET,
        /**
         * 已经调用{@link MediaPlayer#prepareAsync()}
         */
        PREPARING,
        /**
         * 回调{@link MediaPlayer.OnPreparedListener#onPrepared(MediaPlayer)}同时
         * 复位为当前状态
         */
        PREPARED,
        /**
         * {@link MediaPlayer#seekTo(int)}之后
         */
        SEEKING,
        /**
         * 回调{@link MediaPlayer.OnSeekCompleteListener#onSeekComplete(MediaPlayer)}同时
         * 复位为当前状态,此后一般会马上{@link MediaPlayer#start()}
         */
        SEEK_END,
        /**
         * {@link MediaPlayer#start()}，此时更新进度的Handler已经启动
         */
        PLAYING,
        /**
         * {@link MediaPlayer#pause()}，此时更新进度的Handler已经停止
         */
        PAUSED,
        /**
         *回调{@link MediaPlayer.OnCompletionListener#onCompletion(MediaPlayer)}，此时更新进度的Handler已经停止
         */
        PLAY_END,
        /**
         *一般为{@link MediaPlayer#setDataSource(String)} 出错时，设置为此状态就只能释放了
         */
        SOURCE_ERR
    }


    /**
     * 播放器的数据结构
     */
    private class EkwMediaPlayer {

        /**
         * Set to null when releasePlayers drops this wrapper.
         */
        public MediaPlayer mPlayer;
        public String mUrl;
        /**
         * Volatile so that a state change made in a listener callback is seen by other threads
         * that read it.
         */
        public volatile State mState;

        public String mJsEvent;
        public int mOffsetMs;
        public boolean mNeedDetails;
        public boolean mLoop;
        /**
         * True while a progress post may be pending; every path that cancels the runnable clears
         * it.
         */
        public boolean mCallbackActivate;
        private EkwMediaPlayerPool mContainer;

        /**
         * Non-null only after onPrepared; the pool treats it as "prepared", and resets and errors
         * clear it.
         */
        public String mLoadedUrl;

        public Runnable mCallbackRunnable;

        /**
         * Installed only when a seek is issued; marks SEEK_END and starts playback once the seek
         * finishes.
         */
        public MediaPlayer.OnSeekCompleteListener mCompleteCb = new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                mState = State.SEEK_END;
                doStart(EkwMediaPlayer.this);
            }
        };

        public EkwMediaPlayer(String url, String jsEvent, int offset, boolean needDetails,
                              boolean isLoop, EkwMediaPlayerPool container) {
            // Looping is applied at once so that completion only fires for non-looping playback.
            mPlayer = new MediaPlayer();
            mUrl = url;
            mJsEvent = jsEvent;
            mOffsetMs = offset;
            mState = State.IDLE;
            mNeedDetails = needDetails;
            mLoop = isLoop;
            mPlayer.setLooping(isLoop);
            mCallbackActivate = false;
            mContainer = container;
            mLoadedUrl = null;
            // Reposts itself every PROGRESS_INTERVAL until removed through removeCallbacks; only
            // doStart and resume start it.
            mCallbackRunnable = new Runnable() {
                @Override
                public void run() {
                    doProgress(EkwMediaPlayer.this);
                    if (mHandler != null && mHandler.get() != null) {
                        mHandler.get().postDelayed(this, PROGRESS_INTERVAL);
                    }
                }
            };

            try {
                mPlayer.setDataSource(mUrl);
                mState = State.SOURCE_SET;
                mPlayer.prepareAsync();
                mLatestUrl = mUrl;
            } catch (IOException e) {
                printf("IOException:--->>" + e.getLocalizedMessage());
                mState = State.SOURCE_ERR;
                doError(EkwMediaPlayer.this, String.format(ERR_MSG_ONE, 10001));
            }
            // Returning false from this listener makes MediaPlayer call the completion listener
            // next. Each branch first puts the state below SEEK_END (SOURCE_SET or IDLE), so that
            // callback ignores the error instead of reporting an end.
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    printf("OnError:--->> what=" + what + " extra=" + extra);
                    if (mCxt != null && NetworkUtils.isConnected(mCxt)) {
                        doError(EkwMediaPlayer.this, String.format(ERR_MSG_TWO, what, extra));
                    } else {
                        doError(EkwMediaPlayer.this, String.format(ERR_MSG_NET, what, extra));
                    }
                    if (mCallbackActivate && mHandler != null && mHandler.get() != null) {
                        mHandler.get().removeCallbacks(mCallbackRunnable);
                        mCallbackActivate = false;
                    }

                    // what 为 -1003 的 https 地址改用 http 重新加载
                    if (what == -1003 && mUrl != null && mUrl.contains("https")) {
                        try {
                            mUrl = mUrl.replace("https", "http");
                            mediaPlayer.reset();
                            mLoadedUrl = null;
                            mediaPlayer.setDataSource(mUrl);
                            mState = State.SOURCE_SET;
                            mediaPlayer.prepareAsync();
                            mLatestUrl = mUrl;
                            return false;
                        } catch (IOException e) {
                            mState = State.SOURCE_ERR;
                            doError(EkwMediaPlayer.this, String.format(ERR_MSG_ONE, 10002));
                            return false;
                        } catch (IllegalStateException e) {
                            return false;
                        }
                    }
                    try {
                        // Resetting and clearing mLatestUrl ensures that the next play of this url
                        // takes the reload path instead of the fast path.
                        if (mState != State.IDLE) {// 出错后重置播放器
                            mediaPlayer.reset();
                            mState = State.IDLE;
                            mLatestUrl = null;
                            mLoadedUrl = null;
                        }
                    } catch (IllegalStateException e) {

                    }
                    // releasePlayers removes this wrapper and releases its MediaPlayer, leaving a
                    // fresh wrapper for the same url in the list.
                    if (extra == -1011) {
                        // 播放器 ——清除同相似url的播放器，同时新建了响应的相同url的播放器
                        mContainer.releasePlayers(EkwMediaPlayer.this);
                        mLoadedUrl = null;
                    }
                    return false;
                }
            });
            // A player paused while loading stays paused but counts as loaded. An offset past the
            // duration, or an unknown duration, falls back to 0. For example, offset 5000 with
            // duration 3000 plays from the start; offset 1000 seeks and starts in mCompleteCb.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    printf("onPrepared " + mUrl + ", mState=" + mState);
                    mLoadedUrl = mUrl;
                    if (mState == State.PAUSED) {
                        return;
                    }
                    mState = State.PREPARED;
                    final int duration = mPlayer.getDuration();
                    if (duration < 0 || mOffsetMs > duration) {
                        mOffsetMs = 0;
                    }
                    if (mOffsetMs > 0) {
                        mPlayer.seekTo(mOffsetMs);
                        if (mState != State.PAUSED)
                            mState = State.SEEKING;
                        mPlayer.setOnSeekCompleteListener(mCompleteCb);
                    } else if (mState != State.PAUSED) {
                        mState = State.SEEK_END;
                        doStart(EkwMediaPlayer.this);
                    }
                }
            });
            // Ignored when looping or when the player has not reached SEEK_END by enum order,
            // which covers a player just reset by onError. Otherwise it reports the end and
            // removes the wrapper.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mLoop || mState.ordinal() < State.SEEK_END.ordinal()) {
                        // 循环播放或尚未开始播放时不结束
                    } else {
                        doEnd(EkwMediaPlayer.this);
                        removeEkwMediaPlayer(EkwMediaPlayer.this);
                    }
                }
            });
        }

    }
}
