/*
 * Records which stream card has focus: gaining focus stores this card's key, and losing focus
 * leaves the key unchanged. The first card also copies both gain and loss into firstCardHasFocus.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.MutableState

internal class EpisodeStreamsViewFocusChanged(
    private val streamKeys: List<String>,
    private val index: Int,
    private val focusedStreamKey: MutableState<String?>,
    private val firstCardHasFocus: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(isFocused: Boolean) {
        if (isFocused) focusedStreamKey.value = streamKeys[index]
        if (index == 0) firstCardHasFocus.value = isFocused
    }
}
