package com.sysalin.tv.core.party

import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.TimeMark
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@Singleton
class PartyRepository @Inject internal constructor(
    private val api: PartyApi,
    @ApplicationScope private val scope: CoroutineScope,
) {
    private val clock = PartyClock()

    private var channel: PartyChannel? = null
    private var sessionScope: CoroutineScope? = null

    private val _state = MutableStateFlow(PartyUiState())
    private val _playback = MutableStateFlow<PartyPlayback?>(null)
    val playback: StateFlow<PartyPlayback?> = _playback
    private var persistJob: Job? = null

    private var resumedAt: TimeMark? = null
    private val ignoredWaiting = mutableSetOf<String>()
    private var waitStartedAt: TimeMark? = null

    /**
     * Push local playback now. [at] is the local clock instant that
     * [positionMs] described; defaults to "now".
     */
    private suspend fun publish(
        paused: Boolean,
        positionMs: Long,
        rate: Float,
        waiting: Boolean,
        at: Long = clock.nowMs(),
    ) {
        val party = _state.value.party ?: return
        if (!party.canControl) return
        val previous = _playback.value
        val state = nextPlayback(party, paused, positionMs, rate, waiting, party.media.key, at)
        // Only a paused-to-playing transition records resumedAt; seeks or rate changes while
        // playing leave it untouched.
        if (previous?.paused == true && !paused) {
            resumedAt = clock.mark()
            // Members still waiting when a waiting pause is resumed are ignored from now on.
            if (previous.waiting && !waiting) {
                ignoredWaiting += PartySync.waitingMemberIds(party, emptySet())
            }
        }
        if (!waiting) waitStartedAt = null
        _playback.value = state
        // A send failure is swallowed: local playback is already updated and persistence is still
        // scheduled.
        runCatching { channel?.send("state", encodePlayback(state)) }
        schedulePersist()
    }

    /**
     * seq grows by one from the last local playback, starting at 1. Rates are clamped to 0.25–4
     * (8f becomes 4f), and negative positions become 0.
     */
    private fun nextPlayback(
        party: ActiveParty,
        paused: Boolean,
        positionMs: Long,
        rate: Float,
        waiting: Boolean,
        mediaKey: String,
        at: Long,
    ): PartyPlayback = PartyPlayback(
        seq = (_playback.value?.seq ?: 0L) + 1L,
        memberId = party.memberId,
        paused = paused,
        positionMs = positionMs.coerceAtLeast(0L),
        rate = rate.coerceIn(0.25f, 4f),
        at = at,
        mediaKey = mediaKey,
        waiting = waiting,
    )

    private fun schedulePersist() {
        // Cancelling the pending job debounces persistence, so a burst of publishes sends only one
        // request after PERSIST_DELAY, carrying whatever state is current then.
        persistJob?.cancel()
        persistJob = sessionScope?.launch {
            delay(PERSIST_DELAY)
            val party = _state.value.party ?: return@launch
            val playback = _playback.value ?: return@launch
            runRemote { api.persistPlayback(party.id, deviceId(), playback) }
                ?.let { applySnapshot(it) }
        }
    }

    private suspend fun heartbeatLoop() {
        while (currentScopeActive()) {
            delay(HEARTBEAT_INTERVAL)
            // The loop also stops once no party is active.
            val party = _state.value.party ?: return
            runRemote { api.heartbeat(party.id, deviceId()) }?.let { applySnapshot(it) }
        }
    }

    private suspend fun refineClock() {
        // Take a few spaced samples of the server clock; failed samples are skipped.
        repeat(4) {
            delay(CLOCK_SAMPLE_GAP)
            // The mark is taken before the request, so the sample covers the whole round trip.
            val mark = clock.mark()
            val serverNow = runCatching { api.clock() }.getOrNull() ?: return@repeat
            clock.addSample(serverNow, mark)
        }
    }
}
