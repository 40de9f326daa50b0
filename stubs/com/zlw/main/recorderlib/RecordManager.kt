// Stand-in for recorderlib's RecordManager (not served): no microphone, so stop() writes a mono WAV
// of silence as long as the time spent RECORDING.
package com.zlw.main.recorderlib

import android.media.AudioFormat
import com.zlw.main.recorderlib.recorder.RecordConfig
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

class RecordManager private constructor() {
    private var dir: String? = null
    private var config = RecordConfig()
    private var stateListener: RecordStateListener? = null
    private var resultListener: RecordResultListener? = null
    private var state = RecordState.IDLE
    private var file: File? = null
    private var recordedMs = 0L
    private var resumedAt = 0L

    fun changeRecordDir(dir: String) { this.dir = dir }
    fun setRecordStateListener(listener: RecordStateListener?) { stateListener = listener }
    fun setRecordResultListener(listener: RecordResultListener?) { resultListener = listener }
    fun getRecordConfig() = config
    fun changeRecordConfig(config: RecordConfig) { this.config = config }

    fun start() {
        if (state == RecordState.RECORDING || state == RecordState.PAUSE) return
        file = File(dir, "record_${System.currentTimeMillis()}.wav")
        recordedMs = 0
        resumedAt = System.currentTimeMillis()
        setState(RecordState.RECORDING)
    }

    fun pause() {
        if (state != RecordState.RECORDING) return
        recordedMs += System.currentTimeMillis() - resumedAt
        setState(RecordState.PAUSE)
    }

    fun resume() {
        if (state != RecordState.PAUSE) return
        resumedAt = System.currentTimeMillis()
        setState(RecordState.RECORDING)
    }

    fun stop() {
        if (state == RecordState.RECORDING) recordedMs += System.currentTimeMillis() - resumedAt
        else if (state != RecordState.PAUSE) return
        val rate = config.sampleRate
        val bytes = if (config.encodingConfig == AudioFormat.ENCODING_PCM_8BIT) 1 else 2
        val length = (rate * recordedMs / 1000).toInt() * bytes
        // silence: 0 in 16-bit, 128 in (unsigned) 8-bit PCM
        val wav = ByteArray(44 + length) { if (bytes == 1) 0x80.toByte() else 0 }
        ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + length).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * bytes).putShort(bytes.toShort())
            .putShort((bytes * 8).toShort()).put("data".toByteArray()).putInt(length)
        try {
            // The file is written on the calling thread, so onResult runs before stop returns,
            // whereas recorderlib finishes the file on its own recording thread.
            file!!.writeBytes(wav)
        } catch (e: IOException) {
            state = RecordState.IDLE
            stateListener?.onError(e.message)
            return
        }
        setState(RecordState.STOP)
        resultListener?.onResult(file)
    }

    private fun setState(state: RecordState) {
        this.state = state
        stateListener?.onStateChange(state)
    }

    companion object {
        private val instance = RecordManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
