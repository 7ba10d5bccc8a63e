/*
 * Focus callback for a stream card: gaining focus records streamKeys[index] in focusedStreamKey,
 * losing focus leaves that key set, and only the card at index 0 writes firstCardHasFocus.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.MutableState

private class FirstCardFocusHandler(
    private val streamKeys: List<String>,
    private val index: Int,
    private val focusedStreamKey: MutableState<String?>,
    private val firstCardHasFocus: MutableState<Boolean>
) : Function1<Boolean, Unit> {

    override fun invoke(hasFocus: Boolean) {
        if (hasFocus) {
            focusedStreamKey.value = streamKeys[index]
        }
        if (index == 0) firstCardHasFocus.value = hasFocus
    }
}
