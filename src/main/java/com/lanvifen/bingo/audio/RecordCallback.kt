package com.lanvifen.bingo.audio

/**
 * Events of one recording. fileName is the bare record id; the files are dir/id.pcm and dir/id.wav.
 * They may arrive off the main thread.
 */
interface RecordCallback {
    fun onError(errorMsg: String)

    fun onWavSaved(desFilePath: String, fileSize: Long, fileName: String)

    fun onStart(desFilePath: String)

    fun onRecordFinished(isCancel: Boolean, fileName: String)
}
