/*
 * Handles speech recognizer callbacks for voice search. It scales the input level to a 0–1 value
 * in shared state. A result or an error clears the listening flag and the level; errors show a
 * toast picked by error code, and a result passes the top recognized text on.
 */
package com.sysalin.tv.ui.screens.search

import android.content.Context
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class SearchVoiceListener(
    private val voiceRmsLevel: MutableState<Float>,
    private val context: Context,
    private val strVoiceNoSpeech: String,
    private val strVoiceMicPermission: String,
    private val strVoiceFailed: String,
    private val isVoiceListening: MutableState<Boolean>,
    private val onVoiceQueryResultState: State<(String) -> Unit>,
) : RecognitionListener {
    override fun onReadyForSpeech(params: Bundle?) {}
    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {
        // The dB value is shifted, scaled and clamped: -2 dB maps to 0, 4 dB to 0.5, and 10 dB or
        // more to 1.
        voiceRmsLevel.value = ((rmsdB + 2f) / 12f).coerceIn(0f, 1f)
    }
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onEndOfSpeech() {}
    override fun onError(error: Int) {
        isVoiceListening.value = false
        voiceRmsLevel.value = 0f
        Log.w("SearchScreen", "Voice recognition error: $error")
        // Client and busy errors show no toast; timeout and no-match share the no-speech message.
        when (error) {
            SpeechRecognizer.ERROR_CLIENT,
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> Unit

            SpeechRecognizer.ERROR_SPEECH_TIMEOUT,
            SpeechRecognizer.ERROR_NO_MATCH ->
                Toast.makeText(context, strVoiceNoSpeech, Toast.LENGTH_SHORT).show()

            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS ->
                Toast.makeText(context, strVoiceMicPermission, Toast.LENGTH_SHORT).show()

            else ->
                Toast.makeText(context, strVoiceFailed, Toast.LENGTH_SHORT).show()
        }
    }
    override fun onResults(results: Bundle?) {
        isVoiceListening.value = false
        voiceRmsLevel.value = 0f
        // A missing bundle or an empty list yields an empty string, and that is still passed on.
        val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            ?.firstOrNull()
            ?.trim()
            .orEmpty()
        // Reading .value at call time uses the callback held now, not the one present when the
        // listener was built.
        onVoiceQueryResultState.value(text)
    }
    override fun onPartialResults(partialResults: Bundle?) {}
    override fun onEvent(eventType: Int, params: Bundle?) {}
}
