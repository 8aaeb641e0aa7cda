/*
 * Wraps one MediaPlayer in a bound service so clients can play audio from a URL, pause it, and
 * receive progress, completion, pause and error events. A client binds, gets a PlayerBinder,
 * registers a PlaybackCallback, then calls play and pause. The player is created in onCreate and
 * released on unbind or destroy. After that, the null player turns the binder's calls into no-ops.
 * While playback runs, a ProgressPoller on the app's executor reports the position.
 */
package com.lanvifen.bingo.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder

import com.lanvifen.bingo.MyApp
import com.lanvifen.bingo.utils.CLogger

class AudioPlayService : Service() {

    /**
     * Created in onCreate and set to null by releasePlayer. Binder members read it through the
     * null-safe mediaPlayer property.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Only one listener is kept, so a later setCallback replaces the earlier one.
     */
    private var callback: PlaybackCallback? = null
    private var duration: Int = 0
    /**
     * URL of the currently prepared source. An empty value makes the next play reload, and the
     * catch block in play forces that after a failure.
     */
    private var currentUrl = ""
    override fun onCreate() {
        super.onCreate()
        mediaPlayer = MediaPlayer()
        // Notifies the callback first, then checks the looping flag that play set on the player.
        mediaPlayer?.setOnCompletionListener {
            callback?.onCompletion()
            if (it.isLooping) {
                it.reset()
                it.start()
            }
        }
    }


    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        CLogger.e(AudioPlayService::class.java.simpleName, "AudioPlayerService播放服务解绑成功")
        releasePlayer()
        return super.onUnbind(intent)
    }

    /**
     * Stops only when playing, then releases. Nulling the field afterwards makes later null-safe
     * calls on the player skip.
     */
    private fun releasePlayer() {
        mediaPlayer?.run {
            if (isPlaying) stop()
            release()
        }
        mediaPlayer = null
    }

    override fun onBind(intent: Intent): IBinder {
        CLogger.e(AudioPlayService::class.java.simpleName, "AudioPlayerService播放服务绑定成功")
        return PlayerBinder()
    }

    interface PlaybackCallback {
        fun onProgress(url: String, duration: Int, current: Int)
        fun onCompletion()

        fun onError(current: Int, errMsg: String)
        fun onPaused(current: Int)
    }

    inner class PlayerBinder() : Binder(), PlayerControl {

        // Reports playback progress to the callback while the player is running
        inner class ProgressPoller(
            val player: MediaPlayer,
            val url: String,
            loop: Boolean,
            position: Int
        ) : Runnable {
            override fun run() {
                // The loop ends by itself once the player pauses, completes or stops, so pause
                // needs no separate cancel. It reports every 850 ms.
                while (player.isPlaying) {
                    // Skips any report whose position lies past the duration.
                    if (player.currentPosition <= player.duration) {
                        callback?.onProgress(url, player.duration, player.currentPosition)
                    }
                    Thread.sleep(850)
                }
            }
        }

        override fun play(url: String, loop: Boolean, position: Int) {
            try {
                mediaPlayer?.run {
                    // The source is reloaded only when the URL changes or the last play failed.
                    // Replaying the same URL keeps the prepared source and ignores a new loop value.
                    if (currentUrl != url) {
                        currentUrl = url
                        reset()
                        setDataSource(url)
                        prepare()
                        isLooping = loop
                    }
                    // seekTo runs on every call, so replaying the same URL starts from the given
                    // position, 0 by default.
                    seekTo(position)
                    start()
                    this@AudioPlayService.duration = this.duration
                    // Each successful start submits a new poller to the shared executor from
                    // MyApp.
                    MyApp.getInstance().executors.submit(ProgressPoller(this, url, loop, position))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Clearing the URL makes the next play with the same URL reset and prepare again.
                currentUrl = ""
                // Reports -1 as the position when there is no player.
                callback?.onError(mediaPlayer?.currentPosition ?: -1, e.message ?: "未知错误")
            }
        }

        override fun setCallback(callback: PlaybackCallback) {
            this@AudioPlayService.callback = callback
        }

        override val mediaPlayer: MediaPlayer?
            get() = this@AudioPlayService.mediaPlayer

        override fun pause() {
            mediaPlayer?.run {
                pause()
                // Reports where playback stopped. The poller exits at its next check, since
                // isPlaying is now false.
                callback?.onPaused(currentPosition)
            }
        }
    }

    interface PlayerControl {

        /**
         * The defaults let callers pass only a URL, which means no looping and a start at position
         * 0.
         */
        fun play(url: String, loop: Boolean = false, position: Int = 0)

        fun pause()

        fun setCallback(callback: PlaybackCallback)

        val mediaPlayer: MediaPlayer?


    }
}
