package com.sysalin.tv.core.party

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

@Singleton
class PartyRepository @Inject constructor(
    private val remote: PartyRemoteDataSource,
    private val clock: PartyClock
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others; Main runs all state
     * changes on one thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val _state = MutableStateFlow(PartyUiState())
    private val _playback = MutableStateFlow<PartyPlayback?>(null)
    private val _sharedStream = MutableStateFlow<PartyStream?>(null)

    private var sessionScope: CoroutineScope? = null
    private var presenceJob: Job? = null
    private var persistJob: Job? = null
    private var localPresence: PartyPresence? = null
    private val ignoredWaiting = mutableSetOf<String>()

    fun setHostOnly(enabled: Boolean) {
        scope.launch {
            // Captured before the optimistic update so the rollback can restore the old value.
            val prior = _state.value.party ?: return@launch
            if (!prior.isHost || prior.hostOnly == enabled) return@launch
            updateParty { it.copy(hostOnly = enabled) }
            val changed = runRemote { remote.setHostOnly(prior, enabled) }
            // Roll back the optimistic change when the server did not confirm it
            if (changed?.party == null) updateParty { it.copy(hostOnly = prior.hostOnly) }
            changed?.let(::applySnapshot)
        }
    }

    fun setSharing(enabled: Boolean) {
        scope.launch {
            val party = _state.value.party ?: return@launch
            if (!party.isHost || party.sharing == enabled) return@launch
            updateParty { it.copy(sharing = enabled) }
            // Turning sharing off also clears the shared stream.
            if (!enabled) sendStream(null)
        }
    }

    fun shareStream(stream: PartyStream?) {
        scope.launch {
            val party = _state.value.party ?: return@launch
            if (!party.isHost || !party.sharing || stream == _sharedStream.value) return@launch
            sendStream(stream)
        }
    }

    fun publishPlayback(paused: Boolean, positionMs: Long, rate: Float) {
        // The timestamp is taken at call time, before the launch, so queueing on the main
        // dispatcher does not delay the reported observation time.
        val observedAt = clock.nowMs()
        scope.launch { publish(paused, positionMs, rate, waiting = false, at = observedAt) }
    }

    fun publishMedia(media: PartyMedia, positionMs: Long) {
        scope.launch {
            val prior = _state.value.party ?: return@launch
            if (media == prior.media || !prior.isHost) return@launch
            val sameTitle = media.key == prior.media.key
            updateParty { it.copy(media = media) }
            // Only a new title resets playback to positionMs at rate 1.0; the same title keeps the
            // current playback.
            val next = if (sameTitle) _playback.value else nextPlayback(prior, false, positionMs, 1.0f, false, media.key, clock.nowMs())
                .also { _playback.value = it }
            // Cancel any pending persist so it cannot run after the media change.
            persistJob?.cancel()
            runRemote { remote.setMedia(prior, media, next) }?.let(::applySnapshot)
        }
    }

    fun setLocalStatus(status: PartyMemberStatus, mediaKey: String?, behindMs: Long? = null) {
        scope.launch {
            val party = _state.value.party ?: return@launch
            val next = PartyPresence(party.memberId, status, mediaKey, behindMs)
            // An unchanged presence does not restart the loop.
            if (next == localPresence) return@launch
            localPresence = next
            if (status == PartyMemberStatus.Ready) ignoredWaiting -= party.memberId
            updateParty { it.copy(presence = it.presence + (party.memberId to next)) }
            presenceJob?.cancel()
            // Only one presence loop runs at a time; with no sessionScope, none starts.
            presenceJob = sessionScope?.launch { presenceLoop(next) }
        }
    }
}
