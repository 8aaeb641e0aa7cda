/*
 * Immutable set of audio playback options; by default newPlayer and pauseOthers are true, loop is
 * false and seekTime is -1.
 */
package com.lanvifen.bingo.entity

data class PlayAudioBean(
    val run: String = "",
    val src: String = "",
    val callBack: String = "",
    val newPlayer: Boolean = true,
    val pauseOthers: Boolean = true,
    val seekTime: Long = -1,
    val needDetails: Boolean = false,
    val loop: Boolean = false,
    val playLocalFile: Boolean = false
)
