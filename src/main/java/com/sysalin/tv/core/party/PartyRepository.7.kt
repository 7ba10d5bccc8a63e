package com.sysalin.tv.core.party

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.time.TimeMark

@Singleton
class PartyRepository @Inject constructor(
    private val api: PartyApi,
    private val clock: PartyClock,
) {
    private var channel: PartyChannel? = null
    private var resumedAt: TimeMark? = null
    private var waitStartedAt: TimeMark? = null
    @Suppress("ObjectPropertyName")
    private val _state: MutableStateFlow<PartyUiState>
    @Suppress("ObjectPropertyName")
    private val _playback: MutableStateFlow<PartyPlayback?>
    val playback: StateFlow<PartyPlayback?>
    @Suppress("ObjectPropertyName")
    private val _events: MutableSharedFlow<PartyEvent>
    @Suppress("ObjectPropertyName")
    private val _notices: MutableSharedFlow<PartyNotice>
    @Suppress("ObjectPropertyName")
    private val _sharedStream: MutableStateFlow<PartyStream?>
    private val ignoredWaiting: MutableSet<String>

    private var localPresence: PartyPresence? = null

    private suspend fun requestState(party: ActiveParty) {
        // Send failures are swallowed.
        runCatching {
            channel?.send("state_request", buildJsonObject { put("member_id", party.memberId) })
        }
    }

    private fun applyStatus(status: PartyPresence) {
        val current = _state.value.party ?: return
        // Own presence comes from localPresence, not from the channel.
        if (status.memberId == current.memberId) return
        // A member who reports Ready is no longer ignored while waiting.
        if (status.status == PartyMemberStatus.Ready) ignoredWaiting.remove(status.memberId)
        updateParty { it.copy(presence = it.presence + (status.memberId to status)) }
    }

    private fun ownPresence(party: ActiveParty): PartyPresence =
        localPresence ?: PartyPresence(memberId = party.memberId)

    private fun onMemberLeft(memberId: String?, reason: String?, newHostId: String?) {
        val current = _state.value.party ?: return
        if (memberId == null) return
        if (memberId == current.memberId) {
            // Only an explicit "removed" reason ends the party; any other self-leave tries to
            // rejoin.
            if (reason == "removed") finish(PartyEvent.Removed) else rejoinOrFinish()
            return
        }
        // The name is read before the member is removed, since it can't be found afterwards.
        val name = current.member(memberId)?.displayName
        if (memberId == current.hostMemberId) {
            // Host is gone: drop its shared stream.
            _sharedStream.value = null
        }
        updateParty {
            it.copy(
                hostMemberId = newHostId ?: it.hostMemberId,
                members = it.members.filterNot { member -> member.id == memberId },
                presence = it.presence - memberId,
            )
        }
        ignoredWaiting.remove(memberId)
        if (name != null) _events.tryEmit(PartyEvent.MemberLeft(name))
    }

    private suspend fun refreshMembers(announceMemberId: String?) {
        val current = _state.value.party ?: return
        val snapshot = runRemote { api.heartbeat(current.id, deviceId()) } ?: return
        applySnapshot(snapshot)
        // Looked up after the snapshot is applied, so a member who just joined can be found.
        val name = _state.value.party?.member(announceMemberId)?.displayName
        if (announceMemberId != null && announceMemberId != current.memberId && name != null) {
            _events.tryEmit(PartyEvent.MemberJoined(name))
        }
    }

    private fun applySnapshot(snapshot: PartySnapshot) {
        when {
            snapshot.error == "not_member" -> rejoinOrFinish()
            snapshot.error == "party_ended" -> finish(PartyEvent.Ended)
            // Other errors leave local state untouched.
            snapshot.error != null -> {}
            snapshot.party != null -> {
                val serverParty = snapshot.party
                val members = withSafeAvatars(snapshot.members)
                updateParty {
                    it.copy(
                        hostMemberId = serverParty.hostMemberId,
                        members = members,
                        presence = it.presence.filterKeys { id -> members.any { member -> member.id == id } },
                        maxMembers = serverParty.maxMembers,
                        hostOnly = serverParty.hostOnly,
                    )
                }
                // A new media key goes through applyMedia, which replaces playback outright.
                // Same-media playback is merged through accept below.
                if (serverParty.media.key != _state.value.party?.media?.key) {
                    applyMedia(serverParty.media, serverParty.playback)
                }
                serverParty.playback?.let(::accept)
            }
        }
    }

    private fun applyMedia(media: PartyMedia, playback: PartyPlayback?) {
        val current = _state.value.party ?: return
        val sameMedia = media.key == current.media.key
        updateParty { it.copy(media = media) }
        if (!sameMedia) {
            _playback.value = playback?.takeIf { it.mediaKey == null || it.mediaKey == media.key }
            // Only drop the shared stream if it belongs to other media.
            if (_sharedStream.value?.mediaKey != media.key) _sharedStream.value = null
            ignoredWaiting.clear()
            waitStartedAt = null
            _events.tryEmit(PartyEvent.MediaChanged(media))
        } else if (playback != null) {
            accept(playback)
        }
    }

    /**
     * Rejects playback for other media, from non-hosts when the party is host-only, or not newer
     * than the current one. A null mediaKey counts as matching.
     */
    private fun accept(candidate: PartyPlayback) {
        val current = _state.value.party ?: return
        if (candidate.mediaKey != null && candidate.mediaKey != current.media.key) return
        if (current.hostOnly && candidate.memberId != current.hostMemberId) return
        val previous = _playback.value
        if (!PartySync.isNewer(candidate, previous)) return
        // On a paused-to-playing change, records when playback resumed, and if the old state was
        // waiting, ignores everyone still waiting at that moment.
        if (previous?.paused == true && !candidate.paused) {
            resumedAt = clock.mark()
            if (previous.waiting) ignoredWaiting.addAll(PartySync.waitingMemberIds(current, emptySet()))
        }
        _playback.value = candidate
        // Own updates are stored but raise no notice.
        if (candidate.memberId == current.memberId) return
        PartySync.actionOf(previous, candidate)?.let { action ->
            val name = current.member(candidate.memberId)?.displayName ?: return
            _notices.tryEmit(PartyNotice(name, action, candidate.positionMs, candidate.rate))
        }
    }
}
