/*
 * Turns D-pad key-downs on the episode options into actions. Episode steps from episodeStepForKey
 * go to onNavigateEpisode first. Otherwise Down and Up launch the scroll helpers in
 * coroutineScope. Returning true consumes the event; false leaves it for other handlers.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EpisodeOptionsDpadKeyHandler(
    private val isRtl: Boolean,
    private val onNavigateEpisode: ((Int) -> Unit)?,
    private val hasEnabledAction: Boolean,
    private val detailsScrollState: ScrollState,
    private val coroutineScope: CoroutineScope
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val direction = episodeStepForKey(event.nativeKeyEvent.keyCode, isRtl)
        if (event.type != KeyEventType.KeyDown) return false

        return when {
            // A backward step always navigates when a callback exists. A forward step navigates
            // only when hasEnabledAction is false. Key-ups were already rejected above.
            onNavigateEpisode != null && (direction == -1 || (direction == 1 && !hasEnabledAction)) -> {
                onNavigateEpisode(direction)
                true
            }
            // At maxValue, Down is not consumed and falls through.
            event.key == Key.DirectionDown && detailsScrollState.value < detailsScrollState.maxValue -> {
                coroutineScope.launch { scrollDetailsDown(detailsScrollState) }
                true
            }
            event.key == Key.DirectionUp && detailsScrollState.value > 0 -> {
                coroutineScope.launch { scrollDetailsUp(detailsScrollState) }
                true
            }
            else -> false
        }
    }
}
