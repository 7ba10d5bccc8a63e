/*
 * Reports a user interaction to the ambient idle controller, but only while no trailer is playing.
 */
package com.sysalin.tv

import androidx.compose.runtime.State

internal class TrailerInteractionTask(
    private val activity: MainActivity,
    private val isTrailerPlaying: State<Boolean>,
) {
    suspend fun run() {
        if (!isTrailerPlaying.value) {
            activity.ambientIdleController.onInteraction()
        }
    }
}
