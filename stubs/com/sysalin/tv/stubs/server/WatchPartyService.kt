// Stand-in for the backend's watch-party functions (POST /rest/v1/rpc/watch_party_*): parties in
// memory (code, host, members by device, host-only, media and playback kept as the client sent
// them, at most max_members), answers as PartySnapshot/PartyPreview JSON with the client's error
// codes, and the server's broadcasts (member_joined, member_left, control, media, ended) on the
// party's realtime topic `watch-party:<id>`.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class WatchPartyService(
    private val realtime: RealtimeHub,
    /** The operator's switch for the feature (watch_party_enabled, create and join). */
    @Volatile var enabled: Boolean,
    private val maxMembers: Int,
) {
    private class Member(val id: String, val deviceId: String, var name: String, var avatarUrl: String?, var avatarColor: String?) {
        var lastSeen = System.currentTimeMillis()
    }

    private class Party(val id: String, val code: String, var media: JsonElement, var playback: JsonElement?) {
        val members = LinkedHashMap<String, Member>()
        val removedDevices = HashSet<String>()
        var hostMemberId: String? = null
        var hostOnly = false
        var ended = false
    }

    private val parties = LinkedHashMap<String, Party>()

    @Synchronized
    fun openCodes(): List<String> = parties.values.map { it.code }

    /** The answer of [function], or null when there is no such function. */
    @Synchronized
    fun call(function: String, p: JsonObject, userId: String?): NanoHTTPD.Response? {
        when (function) {
            "watch_party_clock" -> return LocalHttpServer.json(JsonPrimitive(System.currentTimeMillis()))
            "watch_party_enabled" -> return LocalHttpServer.json(JsonPrimitive(enabled))
            "watch_party_preview" -> return LocalHttpServer.json(preview(p.string("p_code")))
        }
        val deviceId = p.string("p_device_id") ?: return null
        val answer: JsonObject = when {
            function == "watch_party_create" || function == "watch_party_join" -> when {
                !enabled -> failure("unavailable")
                userId == null -> failure("not_signed_in")
                function == "watch_party_create" -> create(deviceId, p)
                else -> join(deviceId, p)
            }
            else -> {
                // The caller is seen now, before the others' silence is judged.
                parties[p.string("p_party_id")]?.members?.get(deviceId)?.lastSeen = System.currentTimeMillis()
                expireStale()
                val party = parties[p.string("p_party_id")] ?: return LocalHttpServer.json(failure("party_not_found"))
                if (party.ended) return LocalHttpServer.json(failure("party_ended"))
                val member = party.members[deviceId]
                    ?: return LocalHttpServer.json(failure(if (deviceId in party.removedDevices) "removed" else "not_member"))
                member.lastSeen = System.currentTimeMillis()
                val isHost = member.id == party.hostMemberId
                when (function) {
                    "watch_party_heartbeat" -> snapshot(party, member)
                    "watch_party_update" -> update(party, member, isHost, p)
                    "watch_party_leave" -> {
                        removeMember(party, member, "left")
                        buildJsonObject { put("ok", true) }
                    }
                    "watch_party_end" -> if (!isHost) failure("not_host") else {
                        party.ended = true
                        parties.remove(party.id)
                        realtime.broadcast(topic(party), "ended", buildJsonObject { put("reason", "host") })
                        buildJsonObject { put("ok", true) }
                    }
                    "watch_party_set_host_only" -> if (!isHost) failure("not_host") else {
                        party.hostOnly = p["p_host_only"]?.jsonPrimitive?.booleanOrNull ?: party.hostOnly
                        realtime.broadcast(topic(party), "control", buildJsonObject { put("host_only", party.hostOnly) })
                        snapshot(party, member)
                    }
                    "watch_party_remove_member" -> {
                        val target = party.members.values.firstOrNull { it.id == p.string("p_member_id") }
                        when {
                            !isHost -> failure("not_host")
                            target == null || target === member -> failure("not_member")
                            else -> {
                                party.removedDevices += target.deviceId
                                removeMember(party, target, "removed")
                                snapshot(party, member)
                            }
                        }
                    }
                    else -> return null
                }
            }
        }
        return LocalHttpServer.json(answer)
    }

    private fun create(deviceId: String, p: JsonObject): JsonObject {
        val media = p["p_media"]?.takeIf { it is JsonObject } ?: return failure("invalid_media")
        // A device is in one party at a time.
        parties.values.toList().forEach { other -> other.members[deviceId]?.let { removeMember(other, it, "left") } }
        var code: String
        do {
            code = readableCode(CODE_LENGTH)
        } while (parties.values.any { it.code == code })
        val party = Party(UUID.randomUUID().toString(), code, media, p["p_playback"]?.takeIf { it !is JsonNull })
        val host = newMember(deviceId, p)
        party.members[deviceId] = host
        party.hostMemberId = host.id
        parties[party.id] = party
        return snapshot(party, host)
    }

    private fun join(deviceId: String, p: JsonObject): JsonObject {
        expireStale()
        val party = parties.values.firstOrNull { it.code.equals(p.string("p_code")?.trim(), ignoreCase = true) }
            ?: return failure("party_not_found")
        if (deviceId in party.removedDevices) return failure("removed")
        party.members[deviceId]?.let { member ->
            // A rejoin: the same member, its name and picture as now sent.
            member.name = p.string("p_display_name") ?: member.name
            member.avatarUrl = p.string("p_avatar_url")
            member.avatarColor = p.string("p_avatar_color")
            member.lastSeen = System.currentTimeMillis()
            return snapshot(party, member)
        }
        if (party.members.size >= maxMembers) return failure("party_full")
        val member = newMember(deviceId, p)
        party.members[deviceId] = member
        realtime.broadcast(topic(party), "member_joined", buildJsonObject { put("member_id", member.id) })
        return snapshot(party, member)
    }

    private fun update(party: Party, member: Member, isHost: Boolean, p: JsonObject): JsonObject {
        val media = p["p_media"]
        val playback = p["p_playback"]
        if (media != null && !isHost) return failure("not_host")
        if (playback != null && party.hostOnly && !isHost) return failure("not_host")
        playback?.let { party.playback = it }
        if (media != null) {
            party.media = media
            if (playback == null) party.playback = null
            realtime.broadcast(
                topic(party),
                "media",
                buildJsonObject {
                    put("media", media)
                    party.playback?.let { put("playback", it) }
                },
            )
        }
        return snapshot(party, member)
    }

    private fun preview(code: String?): JsonObject {
        val party = parties.values.firstOrNull { it.code.equals(code?.trim(), ignoreCase = true) && !it.ended }
            ?: return failure("party_not_found")
        return buildJsonObject {
            put("media", party.media)
            party.members.values.firstOrNull { it.id == party.hostMemberId }?.let { put("host", memberJson(it)) }
            put("members", party.members.size)
            put("max_members", maxMembers)
        }
    }

    /** Takes the member out, hands the host role to the longest-standing member, and ends an empty party. */
    private fun removeMember(party: Party, member: Member, reason: String) {
        party.members.remove(member.deviceId)
        if (party.hostMemberId == member.id) party.hostMemberId = party.members.values.firstOrNull()?.id
        realtime.broadcast(
            topic(party),
            "member_left",
            buildJsonObject {
                put("member_id", member.id)
                put("reason", reason)
                put("host_member_id", party.hostMemberId)
            },
        )
        if (party.members.isEmpty()) {
            party.ended = true
            parties.remove(party.id)
        }
    }

    /** Members whose heartbeats stopped for [MEMBER_TIMEOUT_MS] (two and a half of the app's 2-minute intervals) leave. */
    private fun expireStale() {
        val cutoff = System.currentTimeMillis() - MEMBER_TIMEOUT_MS
        parties.values.toList().forEach { party ->
            party.members.values.filter { it.lastSeen < cutoff }.forEach { removeMember(party, it, "timeout") }
        }
    }

    private fun newMember(deviceId: String, p: JsonObject) = Member(
        id = UUID.randomUUID().toString(),
        deviceId = deviceId,
        name = p.string("p_display_name") ?: "Guest",
        avatarUrl = p.string("p_avatar_url"),
        avatarColor = p.string("p_avatar_color"),
    )

    private fun snapshot(party: Party, member: Member) = buildJsonObject {
        put(
            "party",
            buildJsonObject {
                put("id", party.id)
                put("code", party.code)
                put("host_member_id", party.hostMemberId)
                put("host_only", party.hostOnly)
                put("media", party.media)
                party.playback?.let { put("playback", it) }
                put("max_members", maxMembers)
            },
        )
        put("members", JsonArray(party.members.values.map(::memberJson)))
        put("member_id", member.id)
        put("server_time_ms", System.currentTimeMillis())
        put("ok", true)
    }

    private fun memberJson(member: Member) = buildJsonObject {
        put("id", member.id)
        put("display_name", member.name)
        put("avatar_url", member.avatarUrl)
        put("avatar_color", member.avatarColor)
    }

    private fun failure(code: String) = buildJsonObject {
        put("error", code)
        put("server_time_ms", System.currentTimeMillis())
    }

    private fun topic(party: Party) = "watch-party:${party.id}"

    private companion object {
        const val CODE_LENGTH = 6
        const val MEMBER_TIMEOUT_MS = 300_000L
    }
}
