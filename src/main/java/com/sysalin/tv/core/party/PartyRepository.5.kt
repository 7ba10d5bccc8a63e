package com.sysalin.tv.core.party

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class PartyRepository @Inject constructor() {

    /**
     * Main.immediate keeps state writes on the main thread, and SupervisorJob stops one failed
     * launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val mutex = Mutex()

    private val _state = MutableStateFlow(PartyUiState())
    private val _playback = MutableStateFlow<PartyPlayback?>(null)
    private val _events = MutableSharedFlow<PartyEvent>()
    private val _sharedStream = MutableStateFlow<PartyStream?>(null)

    private var channel: PartyChannel? = null
    private var sessionScope: CoroutineScope? = null
    private var sessionJob: Job? = null
    private var persistJob: Job? = null
    private var presenceJob: Job? = null
    private var localPresence: PartyPresence? = null

    private suspend fun stopSession() {
        sessionJob?.cancel()
        sessionJob = null
        sessionScope = null
        persistJob?.cancel()
        persistJob = null
        presenceJob = null
        channel?.close()
        channel = null
        localPresence = null
        _playback.value = null
        _sharedStream.value = null
        // Resetting the state clears the party id, so any finish still waiting on the mutex fails
        // its id check.
        _state.value = PartyUiState()
    }

    /** End the session and surface [event] to the shell. */
    private fun finish(event: PartyEvent) {
        // The id is captured before launching so that a finish queued behind the mutex can't end a
        // session started in the meantime. With no party there is nothing to end.
        val senderId = _state.value.party?.id ?: return
        scope.launch {
            mutex.withLock {
                if (_state.value.party?.id == senderId) {
                    stopSession()
                    _events.tryEmit(event)
                }
            }
        }
    }

    /** Connection lost or restored. On loss keep only our own presence entry and mark the party
     *  disconnected; on restore re-publish presence, status, playback and, on the host while
     *  sharing, the shared stream, then request the current state. */
    private suspend fun onConnection(connected: Boolean) {
        if (!connected) {
            updateParty {
                it.copy(
                    presence = it.presence.filterKeys { id -> id == it.memberId },
                    connected = false,
                )
            }
            return
        }
        updateParty { it.copy(connected = true) }
        val party = _state.value.party ?: return
        val pres = ownPresence(party)
        val presencePayload = encodePresence(pres)
        // Each publish is wrapped separately, so one failed send doesn't skip the rest or the
        // state request.
        runCatching { channel?.track(presencePayload) }
        runCatching { channel?.send("status", presencePayload) }
        _playback.value?.let { runCatching { channel?.send("state", encodePlayback(it)) } }
        if (party.isHost && party.sharing) {
            _sharedStream.value?.let { s -> sendStream(s) }
        }
        requestState(party)
    }
}
