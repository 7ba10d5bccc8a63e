package com.sysalin.tv.ui.screens.player

/**
 * Decides what a READY state does to play/pause at startup. Playback is started by the
 * controller only once (autoplay enforcement on the first READY), resumed before the first frame
 * when the user has not paused, and nudged after it; tunneled playback treats its first READY as
 * the first frame, since tunneled output may never report a rendered frame.
 */
object PlayerStartupPlaybackPolicy {
    data class ReadyState(
        val shouldEnforceAutoplayOnFirstReady: Boolean,
        val hasRenderedFirstFrame: Boolean,
        val userPausedManually: Boolean,
        val startPaused: Boolean,
        val isTunneledPlayback: Boolean,
    )

    sealed class ReadyAction {
        data object None : ReadyAction()
        data class ColdStartPrime(val setPlayWhenReady: Boolean, val callPlay: Boolean) : ReadyAction()
        data class PreFirstFrameResume(val setPlayWhenReady: Boolean, val callPlay: Boolean) : ReadyAction()
        data class PostFirstFrameResume(val callPlay: Boolean) : ReadyAction()
        data class TunneledFirstReady(val setPlayWhenReady: Boolean, val callPlay: Boolean) : ReadyAction()
    }

    data class ReadyTransition(val nextState: ReadyState, val action: ReadyAction)

    fun onStateReady(current: ReadyState): ReadyTransition {
        val mayPlay = !current.startPaused && !current.userPausedManually
        // Tunneled output: the first READY stands in for the first rendered frame.
        if (current.isTunneledPlayback && !current.hasRenderedFirstFrame) {
            return ReadyTransition(
                nextState = current.copy(shouldEnforceAutoplayOnFirstReady = false, hasRenderedFirstFrame = true),
                action = ReadyAction.TunneledFirstReady(setPlayWhenReady = mayPlay, callPlay = mayPlay),
            )
        }
        if (current.shouldEnforceAutoplayOnFirstReady) {
            val next = current.copy(shouldEnforceAutoplayOnFirstReady = false)
            return ReadyTransition(next, ReadyAction.ColdStartPrime(setPlayWhenReady = mayPlay, callPlay = mayPlay))
        }
        if (!mayPlay) return ReadyTransition(current, ReadyAction.None)
        return if (!current.hasRenderedFirstFrame) {
            ReadyTransition(current, ReadyAction.PreFirstFrameResume(setPlayWhenReady = true, callPlay = false))
        } else {
            ReadyTransition(current, ReadyAction.PostFirstFrameResume(callPlay = false))
        }
    }
}
