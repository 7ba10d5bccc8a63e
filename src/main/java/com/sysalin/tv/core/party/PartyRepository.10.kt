package com.sysalin.tv.core.party

import android.util.Log
import java.util.concurrent.CancellationException
import javax.inject.Singleton
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Manages the watch party state and its realtime channel.
 */
@Singleton
class PartyRepository {
    private var channel: PartyChannel? = null

    private suspend fun <T> runRemote(block: suspend () -> T): T? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        Log.w("Party", "Watch party call failed", t)
        null
    }

    // -- Identity & encoding --

    private suspend fun identity(): PartyIdentity {
        val profile = profileManager.getActiveProfile()
        return PartyIdentity(
            deviceId = deviceId(),
            displayName = profile?.name?.trim()?.takeIf { it.isNotEmpty() }?.take(40) ?: "Sysalin",
            avatarUrl = profile?.let { avatarRepository.shareableImageUrl(it) }
                ?.takeIf { it.startsWith("https://") && it.length <= 512 },
            avatarColorHex = profile?.avatarColorHex?.takeIf { COLOR_PATTERN.matches(it) },
            buddyProfileId = profile?.id,
        )
    }

    private fun deviceId(): String = syncClientIdentity.currentClientId()

    private suspend fun sendStream(stream: PartyStream?) {
        val party = _state.value.party ?: return
        // Updated before sending and even with no channel, so the local stream stays current when
        // the broadcast fails; nothing changes when there is no party.
        _sharedStream.value = stream
        val encoded = stream?.let { PartyApi.json.encodeToJsonElement(PartyStream.serializer(), it) }
            ?: JsonNull
        // Send failures are ignored; the shared stream is already updated locally.
        runCatching {
            channel?.send(
                "stream",
                buildJsonObject {
                    put("member_id", party.memberId)
                    // A cleared stream is sent as an explicit JSON null rather than omitting the
                    // key.
                    put("stream", encoded)
                },
            )
        }
    }

    private fun encodePlayback(playback: PartyPlayback): JsonObject =
        PartyApi.json.encodeToJsonElement(PartyPlayback.serializer(), playback).jsonObject

    private fun encodePresence(presence: PartyPresence): JsonObject =
        PartyApi.json.encodeToJsonElement(PartyPresence.serializer(), presence).jsonObject

    /**
     * Any decoding failure yields null instead of throwing.
     */
    private fun <T> decode(element: JsonElement, serializer: KSerializer<T>): T? = try {
        PartyApi.json.decodeFromJsonElement(serializer, element)
    } catch (e: Throwable) {
        null
    }

    /** Drops avatar URLs that don't point into our own storage. */
    private fun List<PartyMember>.withSafeAvatars(): List<PartyMember> =
        map { member ->
            member.copy(
                avatarUrl = member.avatarUrl?.takeIf { it.startsWith(storageUrl) },
            )
        }

    /**
     * Objects, arrays and JSON null all yield null.
     */
    private fun JsonObject.string(key: String): String? =
        (this[key] as? JsonPrimitive)?.contentOrNull

    /**
     * Null unless both the party and our own member id are present.
     */
    private fun PartySnapshot.toActiveParty(): ActiveParty? {
        val p = party ?: return null
        val myId = memberId ?: return null
        return ActiveParty(
            p.id,
            p.code,
            myId,
            p.hostMemberId,
            members.withSafeAvatars(),
            emptyMap(),
            p.media,
            p.maxMembers,
            false,
            p.hostOnly,
            shareLink = if (serverConfiguration.isCustom()) {
                "sysalin://party/${p.code}"
            } else {
                "https://party.example/party/${p.code}"
            },
        )
    }

    private companion object {
        val COLOR_PATTERN = Regex("^#[0-9A-Fa-f]{6}$")
        val HEARTBEAT_INTERVAL = 20_000.milliseconds
        val PERSIST_DELAY = 300.milliseconds
        val COORDINATOR_TICK = 250.milliseconds
        val RESUME_GRACE = 1_500.milliseconds
        val WAIT_LIMIT = 9.seconds
        val CLOCK_SAMPLE_GAP = 60_000.milliseconds
    }
}
