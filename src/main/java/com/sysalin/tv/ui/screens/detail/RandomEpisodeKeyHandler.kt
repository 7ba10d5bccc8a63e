/*
 * Reports every key event as handled while random-episode playback is pending, and as unhandled
 * otherwise.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

internal class RandomEpisodeKeyHandler(
    private val randomEpisodePlaybackPendingState: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {
        return randomEpisodePlaybackPendingState.value
    }
}
