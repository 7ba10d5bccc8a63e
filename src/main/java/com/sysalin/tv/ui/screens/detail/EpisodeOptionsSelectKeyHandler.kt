/*
 * Consumes key-downs that episodeStepForKey maps to an episode step and passes them to
 * onNavigateEpisode. Without a callback, or on key-up, events are left unconsumed.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

internal class EpisodeOptionsSelectKeyHandler(
    private val onNavigateEpisode: ((Int) -> Unit)?,
    private val isRtl: Boolean,
    private val isNoneStyle: Boolean
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return when {
            event.type == KeyEventType.KeyDown && onNavigateEpisode != null -> {
                val direction = episodeStepForKey(event.nativeKeyEvent.keyCode, isRtl)
                when {
                    direction == 1 -> {
                        onNavigateEpisode(1)
                        true
                    }
                    // A backward step is taken here only in the none style; otherwise it goes
                    // unconsumed.
                    direction == -1 && isNoneStyle -> {
                        onNavigateEpisode(-1)
                        true
                    }
                    else -> false
                }
            }
            else -> false
        }
    }
}
