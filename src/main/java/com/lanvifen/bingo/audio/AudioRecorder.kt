/*
 * One shared recorder hands the microphone to a worker thread, one recording at a time.
 * startRecording opens the AudioRecord and the pcm stream on the caller's thread, then passes both
 * to a worker that copies samples until capturing turns false. The worker then stops and releases
 * the record, and converts to wav only if cancelled is still false. The two volatile flags are the
 * only link between caller and worker. awaitTask joins the worker, so a new start never overlaps a
 * capture still running.
 */
package com.lanvifen.bingo.audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.lanvifen.bingo.utils.CLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Records 16 kHz mono 16-bit PCM into dir/id.pcm on a worker thread. When the recording ends,
 * dir/id.wav (the same samples behind a RIFF/WAVE header) is written and reported by onWavSaved;
 * a cancelled recording writes no wav and is reported by onRecordFinished(true, id).
 */
class AudioRecorder private constructor() {

    private var callback: RecordCallback? = null
    private var worker: Thread? = null
    /**
     * Set by the most recent startRecording; cancelRecording reports this id.
     */
    private var dir = ""
    private var id = ""

    /**
     * Cleared on the caller's thread to end the worker's read loop; volatile so the worker sees
     * the change.
     */
    @Volatile
    private var capturing = false

    /**
     * Read by the worker only after capture ends, to decide whether the wav is written.
     */
    @Volatile
    private var cancelled = false

    fun setCallback(callback: RecordCallback?) {
        this.callback = callback
    }

    /** A recording still running is dropped first, unreported. */
    @SuppressLint("MissingPermission")
    fun startRecording(dir: String, id: String) {
        // Setting cancelled before the join makes a worker still running skip its wav. The join
        // keeps two captures from using the mic at once.
        cancelled = true
        awaitTask()
        this.dir = dir
        this.id = id
        // Reset only after the old worker has finished, so the new capture is not taken as
        // cancelled.
        cancelled = false
        // At least 100 ms of audio: 16000 / 10 samples × 2 bytes = 3200 bytes, or the platform
        // minimum if larger. A negative error code from getMinBufferSize also falls back to 3200.
        val bufferSize = maxOf(
            AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING),
            SAMPLE_RATE / 10 * 2
        )
        var record: AudioRecord? = null
        try {
            File(dir).mkdirs()
            val pcmFile = File(dir, "$id.pcm")
            record = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize)
            // A record that failed to initialize is turned into an exception so the catch releases
            // it.
            if (record.state != AudioRecord.STATE_INITIALIZED) {
                throw IllegalStateException("AudioRecord not initialized")
            }
            val out = FileOutputStream(pcmFile)
            record.startRecording()
            // Set before the worker starts, so its loop condition is already true on the first
            // check.
            capturing = true
            // A val copy gives the lambda a non-null AudioRecord.
            val audioRecord = record
            worker = Thread({ capture(audioRecord, out, bufferSize, File(dir), id) }, "AudioRecorder").apply { start() }
            // Called on the caller's thread with the pcm path, after the worker has started.
            callback?.onStart(pcmFile.absolutePath)
        } catch (e: Exception) {
            CLogger.e(TAG, "start failed: ${e.message}")
            // No worker exists after a failure here; awaitTask already cleared the field.
            record?.release()
            capturing = false
            callback?.onError("录音启动失败:${e.message}")
        }
    }

    /**
     * Runs on the worker thread. Each read chunk is written until capturing turns false, and
     * finally always stops and releases the record before the wav step.
     */
    private fun capture(record: AudioRecord, out: FileOutputStream, bufferSize: Int, dir: File, id: String) {
        val buffer = ByteArray(bufferSize)
        try {
            out.use {
                while (capturing) {
                    val read = record.read(buffer, 0, buffer.size)
                    // A negative count is an AudioRecord error code and is handled like any other
                    // failure.
                    if (read < 0) throw IllegalStateException("AudioRecord.read returned $read")
                    it.write(buffer, 0, read)
                }
            }
        } catch (e: Exception) {
            CLogger.e(TAG, "record failed: ${e.message}")
            capturing = false
            callback?.onError("录音失败:${e.message}")
            // The finally block still runs before this return; a failed capture writes no wav.
            return
        } finally {
            record.stop()
            record.release()
        }
        // Checked after release, so a cancelled capture still frees the mic; its pcm file stays on
        // disk.
        if (cancelled) return
        try {
            val wav = File(dir, "$id.wav")
            // By now use has closed the stream, so the pcm file read here is complete.
            pcmToWav(File(dir, "$id.pcm"), wav)
            callback?.onWavSaved(wav.absolutePath, wav.length(), id)
        } catch (e: Exception) {
            CLogger.e(TAG, "wav failed: ${e.message}")
            callback?.onError("录音保存失败:${e.message}")
        }
    }

    /** Ends the capture; the wav is written and reported by the worker. */
    fun stopRecording() {
        // Takes effect once the worker's current read returns, so up to one more buffer is
        // written.
        capturing = false
    }

    /** Ends the capture and waits until the wav is written and reported. */
    fun awaitTask() {
        stopRecording()
        // Blocks the caller until the worker has written the wav and called back.
        worker?.join()
        worker = null
    }

    /**
     * The AudioRecord itself is released by the worker, not here.
     */
    fun releaseRecorder() {
        awaitTask()
    }

    /** Ends the capture without a wav and reports the last recording as cancelled. */
    fun cancelRecording() {
        cancelled = true
        awaitTask()
        // Called even when nothing was recording; id is the one from the last startRecording.
        callback?.onRecordFinished(true, id)
    }

    companion object {
        private const val TAG = "AudioRecorder"
        /**
         * Mono 16-bit at this rate gives 32000 bytes of pcm per second.
         */
        private const val SAMPLE_RATE = 16000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT

        /**
         * The constructor is private, so this is the only recorder.
         */
        val instance = AudioRecorder()

        /**
         * Writes a 44-byte header, then copies the raw pcm bytes after it unchanged.
         */
        private fun pcmToWav(pcm: File, wav: File) {
            val dataSize = pcm.length().toInt()
            // RIFF fields are little-endian.
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the
            // data. For example, 32000 data bytes give 32036.
            header.put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
            // The fmt chunk is 16 bytes: format 1 (PCM) with 1 channel.
            header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            // Byte rate 16000 × 2 = 32000, block align 2, 16 bits per sample. These must match
            // SAMPLE_RATE, CHANNEL and ENCODING.
            header.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
            header.put("data".toByteArray()).putInt(dataSize)
            FileOutputStream(wav).use { out ->
                out.write(header.array())
                FileInputStream(pcm).use { it.copyTo(out) }
            }
        }
    }
}
