/*
 * Gives the hero play button its initial focus, but only when nothing else claims focus: no
 * earlier initial request, no pending restore, no returning episode or season, and no trailer
 * playing.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun restoreHeroFocus(
    detailReturnEpisodeFocusRequest: DetailReturnEpisodeFocusRequest?,
    isTrailerPlaying: Boolean,
    initialHeroFocusRequestedState: MutableState<Boolean>,
    pendingRestoreTypeState: MutableState<RestoreTarget?>,
    pendingRestoreEpisodeIdState: MutableState<String?>,
    heroPlayButtonFocusRequester: FocusRequester
) {
    if (initialHeroFocusRequestedState.value) return
    if (pendingRestoreTypeState.value != null || pendingRestoreEpisodeIdState.value != null) return
    detailReturnEpisodeFocusRequest?.let { request ->
        if (request.season != null) {
            return
        }
    }
    if (detailReturnEpisodeFocusRequest?.episode != null || isTrailerPlaying) return

    // Retry a few times until the hero play button reports it has taken focus.
    repeat(3) {
        // Each pass re-reads the flag, so tries stop once other code marks focus taken; at most
        // three tries, 80 ms apart.
        if (!initialHeroFocusRequestedState.value) {
            heroPlayButtonFocusRequester.requestFocusAfterFrames()
            delay(80)
        }
    }
}
