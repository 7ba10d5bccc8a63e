package com.sysalin.tv

import androidx.compose.runtime.State

private class TrailerInteractionTask(
    private val activity: MainActivity,
    private val isTrailerPlaying: State<Boolean>,
) {
    suspend fun run() {
        // Interactions reach the idle controller only while no trailer is playing.
        if (!isTrailerPlaying.value) {
            activity.ambientIdleController.onInteraction()
        }
    }
}
