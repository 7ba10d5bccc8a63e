package com.sysalin.tv.ui.screens.player

import androidx.media3.common.text.Cue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the latest subtitle cue and exposes it as a StateFlow. Deduped by a content
 * key so repeated identical cues don't bump the version.
 */
class SubtitleCueTracker {
    private val _state = MutableStateFlow(SubtitleCueState())
    val state: StateFlow<SubtitleCueState> = _state.asStateFlow()

    // Pre-scanned cue texts.
    private val _prescannedTexts = MutableStateFlow<List<String>>(emptyList())
    val prescannedTexts: StateFlow<List<String>> = _prescannedTexts.asStateFlow()

    @Volatile private var lastKey: String? = null

    fun update(cues: List<Cue>) {
        val anyVisible = cues.any { it.text?.isNotBlank() == true || it.bitmap != null }
        val key = cues.joinToString("\u0000") { cue ->
            cue.bitmap?.let { "\u0001${System.identityHashCode(it)}" } ?: cue.text?.toString().orEmpty()
        }
        val hasBitmap = cues.any { it.bitmap != null }
        val text = cues.mapNotNull { it.text?.toString()?.takeIf { s -> s.isNotBlank() } }.joinToString("\n")
        publish(key, anyVisible, text, hasBitmap)
    }

    /** Publishes plain cue text; null is treated as empty. */
    fun updateText(text: String?) {
        val t = text ?: ""
        // The text is also the dedupe key, so a single text cue from update() with the same text
        // is not republished.
        publish(t, t.isNotBlank(), t, false)
    }

    /** Sets the pre-scanned cue texts. */
    fun setPrescannedTexts(texts: List<String>) {
        _prescannedTexts.value = texts
    }

    /**
     * Keeps the lastKey check-and-set and the version increment atomic when callers are on
     * different threads.
     */
    @Synchronized
    private fun publish(key: String, visible: Boolean, text: String, hasBitmap: Boolean) {
        // Identical content returns here, so observers keyed on version see no change.
        if (key == lastKey) return
        lastKey = key
        _state.value = SubtitleCueState(
            version = _state.value.version + 1,
            visible = visible,
            text = text,
            hasBitmap = hasBitmap
        )
    }
}
