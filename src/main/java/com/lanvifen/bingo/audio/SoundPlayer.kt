package com.lanvifen.bingo.audio

import android.content.Context
import android.media.MediaPlayer
import androidx.annotation.RawRes
import com.lanvifen.bingo.utils.CLogger

/** Plays a short raw sound (the ding before a recording) and frees the player when it ends. */
class SoundPlayer {

    fun playSound(context: Context, @RawRes resId: Int) {
        try {
            val player = MediaPlayer.create(context, resId) ?: return
            player.setOnCompletionListener { it.release() }
            player.start()
        } catch (e: Exception) {
            CLogger.e("SoundPlayer", "play failed: ${e.message}")
        }
    }
}
