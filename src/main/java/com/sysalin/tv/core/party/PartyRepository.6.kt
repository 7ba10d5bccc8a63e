package com.sysalin.tv.core.party

import io.github.jan.supabase.realtime.Presence
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

// This file is an excerpt of PartyRepository. It holds the handling of incoming party
// messages and presence changes, with the fields of the class.
// Members used here but declared in other parts of the class:
//   val state: StateFlow<PartyUiState>
//   private fun finish(event: PartyEvent)
//   private suspend fun requestState(party: ActiveParty)
//   private fun applyStatus(status: PartyPresence)
//   private fun ownPresence(party: ActiveParty): PartyPresence
//   private fun onMemberLeft(memberId: String, reason: String, hostMemberId: String)
//   private suspend fun refreshMembers(announceMemberId: String)
//   private fun applyMedia(media: PartyMedia, playback: PartyPlayback?)
//   private fun accept(candidate: PartyPlayback)
//   private fun updateParty(transform: (ActiveParty) -> ActiveParty)
//   private suspend fun sendStream(stream: PartyStream)
//   private fun encodePlayback(playback: PartyPlayback): JsonObject
//   internal fun encodePresence(presence: PartyPresence): JsonObject
//   private fun <T> decode(element: JsonElement, serializer: KSerializer<T>): T?
//   private fun JsonObject.string(key: String): String
@Singleton
class PartyRepository internal constructor() {

    internal var channel: PartyChannel? = null
    private var sessionScope: CoroutineScope? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal val _state = MutableStateFlow(PartyUiState())

    private val _playback = MutableStateFlow<PartyPlayback?>(null)
    val playback: StateFlow<PartyPlayback?> = _playback.asStateFlow()

    private val _events = MutableSharedFlow<PartyEvent>(extraBufferCapacity = 1)

    /** Stream the host shares with the guests. */
    private val _sharedStream = MutableStateFlow<PartyStream?>(null)

    private val _available = MutableStateFlow(true)

    /** Members whose waiting status is ignored. A member is removed once ready. */
    private val ignoredWaiting = mutableSetOf<String>()

    internal suspend fun onMessage(event: String, payload: JsonObject) {
        val party = _state.value.party ?: return
        when (event) {
            "media" -> {
                val media = payload["media"]?.let { decode(it, PartyMedia.serializer()) } ?: return
                val playback = payload["playback"]
                    ?.takeIf { it !is JsonNull }
                    ?.let { decode(it, PartyPlayback.serializer()) }
                applyMedia(media, playback)
            }

            "state" -> {
                val incoming = decode(payload, PartyPlayback.serializer()) ?: return
                accept(incoming)
            }

            "status" -> decode(payload, PartyPresence.serializer())?.let(::applyStatus)

            "control" -> {
                val hostOnly = (payload["host_only"] as? JsonPrimitive)?.booleanOrNull ?: return
                if (party.hostOnly == hostOnly) return
                updateParty { it.copy(hostOnly = hostOnly) }
                if (!party.isHost) _events.tryEmit(PartyEvent.ControlChanged(hostOnly))
            }

            "ended" -> {
                // A party ended because the feature was disabled marks it unavailable.
                if (payload.string("reason") == "disabled") {
                    _available.value = false
                }
                finish(PartyEvent.Ended)
            }

            "member_joined" -> refreshMembers(announceMemberId = payload.string("member_id"))

            "member_left" -> onMemberLeft(
                memberId = payload.string("member_id"),
                reason = payload.string("reason"),
                hostMemberId = payload.string("host_member_id")
            )

            "stream" -> {
                // Guests only take the stream shared by the host.
                if (party.isHost ||
                    payload.string("member_id") != party.hostMemberId
                ) return
                // A stream that cannot be shared is dropped.
                val stream = payload["stream"]
                    ?.takeIf { it !is JsonNull }
                    ?.let { decode(it, PartyStream.serializer()) }
                    ?.takeIf { isShareableStreamUrl(it.url) }
                _sharedStream.value = stream
            }

            "state_request" -> {
                if (payload.string("member_id") == party.memberId) return
                runCatching {
                    channel?.send("status", encodePresence(ownPresence(party)))
                }

                // A sharing host also resends the shared stream, then the playback state.
                if (party.isHost && party.sharing) _sharedStream.value?.let { sendStream(it) }
                val current = _playback.value ?: return
                runCatching { channel?.send("state", encodePlayback(current)) }
            }
        }
    }

    /**
     * Applies a presence batch of joins and leaves to the party. Members that left ask for
     * the party state again.
     */
    internal fun onPresence(joins: Map<String, Presence>, leaves: Map<String, Presence>) {
        val party = _state.value.party ?: return

        // Members that left and did not join again in the same batch.
        val leavers = leaves.keys.filter { it != party.memberId && !joins.containsKey(it) }

        val presence = party.presence.toMutableMap().apply {
            keys.removeAll(leavers.toSet())
        }

        for ((key, entry) in joins) {
            if (key == party.memberId) continue
            // Keep the record we already hold for a still-present member.
            if (!presence.containsKey(key)) {
                val value = decode(entry.state, PartyPresence.serializer()) ?: PartyPresence(key)
                presence[key] = value.copy(memberId = key)
                if (value.status == PartyMemberStatus.Ready) ignoredWaiting.remove(key)
            }
        }

        updateParty { it.copy(presence = presence) }

        if (leavers.isNotEmpty()) {
            sessionScope?.launch { requestState(party) }
        }
    }

}
