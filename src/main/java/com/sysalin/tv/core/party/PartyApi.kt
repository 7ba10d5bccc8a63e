/*
 * Wraps the watch party remote procedures exposed through Supabase Postgrest. Each method builds a
 * JSON object of p_-prefixed parameters, calls a named rpc and decodes the response text with the
 * shared lenient Json. Create and join go through callWithProfile, which can add a profile index
 * and retry without it. The other party calls go through call directly, while preview, clock and
 * enabled parse their own responses.
 */
package com.sysalin.tv.core.party

import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.exception.PostgrestRestException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Singleton
class PartyApi @Inject constructor(
    private val postgrest: Postgrest,
) {
    internal suspend fun create(
        identity: PartyIdentity,
        media: PartyMedia,
        playback: PartyPlayback?,
    ): PartySnapshot = callWithProfile(
        "watch_party_create",
        identity.profileIndex,
        buildJsonObject {
            putIdentity(identity)
            put("p_media", json.encodeToJsonElement(PartyMedia.serializer(), media))
            // The p_playback key is always sent, and a null playback becomes JSON null rather than
            // an absent key, unlike update.
            put(
                "p_playback",
                playback?.let { json.encodeToJsonElement(PartyPlayback.serializer(), it) }
                    ?: JsonNull,
            )
        },
    )

    internal suspend fun join(
        code: String,
        identity: PartyIdentity,
    ): PartySnapshot = callWithProfile(
        "watch_party_join",
        identity.profileIndex,
        buildJsonObject {
            put("p_code", code)
            putIdentity(identity)
        },
    )

    /**
     * Preview takes only the code, with no device or profile, and decodes a PartyPreview instead
     * of a snapshot.
     */
    internal suspend fun preview(code: String): PartyPreview =
        postgrest.rpc(
            "watch_party_preview",
            buildJsonObject { put("p_code", code) },
        ).data.let { json.decodeFromString(PartyPreview.serializer(), it) }

    internal suspend fun heartbeat(partyId: String, deviceId: String): PartySnapshot = call(
        "watch_party_heartbeat",
        buildJsonObject {
            put("p_party_id", partyId)
            put("p_device_id", deviceId)
        },
    )

    internal suspend fun update(
        partyId: String,
        deviceId: String,
        media: PartyMedia?,
        playback: PartyPlayback?,
    ): PartySnapshot = call(
        "watch_party_update",
        buildJsonObject {
            put("p_party_id", partyId)
            put("p_device_id", deviceId)
            // Null media or playback is omitted rather than sent as null, so only the provided
            // fields reach the server; with both null only the party and device ids are sent.
            media?.let { put("p_media", json.encodeToJsonElement(PartyMedia.serializer(), it)) }
            playback?.let {
                put("p_playback", json.encodeToJsonElement(PartyPlayback.serializer(), it))
            }
        },
    )

    internal suspend fun leave(partyId: String, deviceId: String): PartySnapshot = call(
        "watch_party_leave",
        buildJsonObject {
            put("p_party_id", partyId)
            put("p_device_id", deviceId)
        },
    )

    internal suspend fun end(partyId: String, deviceId: String): PartySnapshot = call(
        "watch_party_end",
        buildJsonObject {
            put("p_party_id", partyId)
            put("p_device_id", deviceId)
        },
    )

    internal suspend fun setHostOnly(
        partyId: String,
        deviceId: String,
        hostOnly: Boolean,
    ): PartySnapshot = call(
        "watch_party_set_host_only",
        buildJsonObject {
            put("p_party_id", partyId)
            put("p_device_id", deviceId)
            put("p_host_only", hostOnly)
        },
    )

    /**
     * deviceId identifies the caller, and memberId identifies the member being removed.
     */
    internal suspend fun removeMember(
        partyId: String,
        deviceId: String,
        memberId: String,
    ): PartySnapshot = call(
        "watch_party_remove_member",
        buildJsonObject {
            put("p_party_id", partyId)
            put("p_device_id", deviceId)
            put("p_member_id", memberId)
        },
    )

    /**
     * The body is trimmed before toLong so a trailing newline or spaces don't break parsing; a
     * non-numeric body throws NumberFormatException.
     */
    internal suspend fun clock(): Long = postgrest.rpc("watch_party_clock").data.trim().toLong()

    /**
     * toBooleanStrict accepts only exactly true or false after trimming, and any other text throws
     * IllegalArgumentException.
     */
    internal suspend fun enabled(): Boolean = postgrest.rpc("watch_party_enabled").data.trim().toBooleanStrict()

    private suspend fun call(
        function: String,
        params: kotlinx.serialization.json.JsonObject,
    ): PartySnapshot = postgrest.rpc(function, params).data.let { json.decodeFromString(PartySnapshot.serializer(), it) }

    /**
     * With a null index there is one call. With index 2, the params gain p_profile_index 2; if
     * that fails with PGRST202 the original params are sent once more. Any other error, or a
     * failing retry, propagates to the caller.
     */
    private suspend fun callWithProfile(
        function: String,
        profileIndex: Int?,
        params: kotlinx.serialization.json.JsonObject,
    ): PartySnapshot =
        if (profileIndex == null) {
            call(function, params)
        } else {
            try {
                call(
                    function,
                    JsonObject(params + ("p_profile_index" to JsonPrimitive(profileIndex))),
                )
            } catch (error: PostgrestRestException) {
                // Retry without the profile index when the server has no function taking it.
                if (error.code != MISSING_FUNCTION) throw error
                call(function, params)
            }
        }

    /**
     * Shared by create and join so both send the same four identity keys.
     */
    private fun kotlinx.serialization.json.JsonObjectBuilder.putIdentity(identity: PartyIdentity) {
        put("p_device_id", identity.deviceId)
        put("p_display_name", identity.displayName)
        put("p_avatar_url", identity.avatarUrl)
        put("p_avatar_color", identity.avatarColor)
    }

    companion object {
        private const val MISSING_FUNCTION = "PGRST202"

        /**
         * Unknown response fields are ignored, null properties are left out when encoding media
         * and playback, and default values are still written.
         */
        val json: Json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }
    }
}
