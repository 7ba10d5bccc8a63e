package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.ui.screens.player.PlayerStartupPlaybackPolicy.ReadyAction
import com.sysalin.tv.ui.screens.player.PlayerStartupPlaybackPolicy.ReadyState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PlayerStartupPlaybackPolicyTest {
    private val coldStart = ReadyState(
        shouldEnforceAutoplayOnFirstReady = true,
        hasRenderedFirstFrame = false,
        userPausedManually = false,
        startPaused = false,
        isTunneledPlayback = false,
    )

    @Test
    fun firstReadyStartsPlaybackOnceAndAPauseIsNeverUndone() {
        // The first READY primes playback and clears the autoplay flag; the next READY before the
        // first frame only keeps playWhenReady on.
        val first = PlayerStartupPlaybackPolicy.onStateReady(coldStart)
        assertEquals(ReadyAction.ColdStartPrime(setPlayWhenReady = true, callPlay = true), first.action)
        assertFalse(first.nextState.shouldEnforceAutoplayOnFirstReady)
        val second = PlayerStartupPlaybackPolicy.onStateReady(first.nextState)
        assertEquals(ReadyAction.PreFirstFrameResume(setPlayWhenReady = true, callPlay = false), second.action)

        // A route opened paused primes without playing; a user pause after the first frame stays.
        val paused = PlayerStartupPlaybackPolicy.onStateReady(coldStart.copy(startPaused = true))
        assertEquals(ReadyAction.ColdStartPrime(setPlayWhenReady = false, callPlay = false), paused.action)
        val userPaused = first.nextState.copy(hasRenderedFirstFrame = true, userPausedManually = true)
        assertEquals(ReadyAction.None, PlayerStartupPlaybackPolicy.onStateReady(userPaused).action)

        // Tunneled output counts its first READY as the first frame.
        val tunneled = PlayerStartupPlaybackPolicy.onStateReady(coldStart.copy(isTunneledPlayback = true))
        assertTrue(tunneled.action is ReadyAction.TunneledFirstReady)
        assertTrue(tunneled.nextState.hasRenderedFirstFrame)
    }
}
