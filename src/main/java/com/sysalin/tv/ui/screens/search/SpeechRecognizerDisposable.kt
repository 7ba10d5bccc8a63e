/*
 * Releases a speech recognizer when its Compose effect is disposed, detaching the listener before
 * destroying it. A null recognizer does nothing.
 */
package com.sysalin.tv.ui.screens.search

import android.speech.SpeechRecognizer
import androidx.compose.runtime.DisposableEffectResult

internal class SpeechRecognizerDisposable(private val speechRecognizer: SpeechRecognizer?) : DisposableEffectResult {
    override fun dispose() {
        speechRecognizer?.setRecognitionListener(null)
        speechRecognizer?.destroy()
    }
}
