// Stand-in for Supabase Realtime: Phoenix channels (vsn 1.0.0 JSON frames) at
// /realtime/v1/websocket: heartbeat, phx_join/phx_leave, broadcast fan-out, presence
// track/untrack with presence_state and presence_diff, and broadcasts the server itself sends
// (the watch-party RPCs announce joins, kicks, host-only, media and the end this way).
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class RealtimeHub : LocalService {
    /** Topic to the channel joins on it. */
    private val topics = ConcurrentHashMap<String, MutableSet<Join>>()
    private val refs = AtomicLong()

    private inner class Join(
        val socket: Socket,
        val topic: String,
        val joinRef: String?,
        val self: Boolean,
        val ack: Boolean,
        val presenceKey: String,
    ) {
        @Volatile
        var presence: JsonObject? = null
    }

    private inner class Socket(session: NanoHTTPD.IHTTPSession) : WebSocketConnection(session.inputStream) {
        val joins = ConcurrentHashMap<String, Join>()

        override fun onText(text: String) = handle(this, text)

        override fun onClose() {
            joins.values.toList().forEach(::leave)
        }
    }

    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        if (request.path != "/websocket") return null
        val key = request.headers["sec-websocket-key"]
        if (!request.headers["upgrade"].equals("websocket", ignoreCase = true) || key == null) {
            return LocalHttpServer.error(NanoHTTPD.Response.Status.BAD_REQUEST, "websocket upgrade expected")
        }
        return Socket(request.session).handshake(key)
    }

    /** Sends [event] with [payload] as a broadcast of the server to everyone on `realtime:[subTopic]`. */
    fun broadcast(subTopic: String, event: String, payload: JsonObject) {
        val topic = "realtime:$subTopic"
        topics[topic]?.toList()?.forEach { push(it.socket, topic, "broadcast", broadcastPayload(event, payload), null, it.joinRef) }
    }

    private fun handle(socket: Socket, text: String) {
        // A frame that is not a JSON object, such as the array form of Phoenix's vsn 2.0.0
        // serializer, is dropped without any reply.
        val message = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return
        val topic = message.string("topic") ?: return
        val event = message.string("event") ?: return
        val payload = message["payload"] as? JsonObject ?: JsonObject(emptyMap())
        val ref = message.string("ref")
        when (event) {
            "heartbeat" -> reply(socket, topic, ref, null)
            "phx_join" -> join(socket, topic, payload, ref)
            "phx_leave" -> {
                socket.joins[topic]?.let(::leave)
                reply(socket, topic, ref, null)
            }
            "broadcast" -> socket.joins[topic]?.let { from ->
                val inner = payload["payload"] as? JsonObject ?: JsonObject(emptyMap())
                val name = payload.string("event") ?: return
                topics[topic]?.toList()?.forEach {
                    if (it !== from || from.self) push(it.socket, topic, "broadcast", broadcastPayload(name, inner), null, it.joinRef)
                }
                if (from.ack) reply(socket, topic, ref, null)
            }
            "presence" -> socket.joins[topic]?.let { join ->
                when (payload.string("event")) {
                    "track" -> track(join, payload["payload"] as? JsonObject ?: JsonObject(emptyMap()))
                    "untrack" -> track(join, null)
                }
                reply(socket, topic, ref, null)
            }
            // A refreshed user token for the channel: nothing to check in this stand-in.
            "access_token" -> Unit
            else -> reply(socket, topic, ref, null)
        }
    }

    private fun join(socket: Socket, topic: String, payload: JsonObject, ref: String?) {
        socket.joins[topic]?.let(::leave)
        // Only the broadcast and presence parts of config are read. A postgres_changes
        // subscription is ignored, so the join answers with an empty list and no database change
        // is ever pushed, whereas Supabase returns an id per subscription and streams matching
        // changes. The private flag is not read either, so any socket may join any topic, where
        // Supabase checks a private channel's access policies.
        val config = payload["config"] as? JsonObject ?: JsonObject(emptyMap())
        val broadcast = config["broadcast"] as? JsonObject
        // An empty presence key becomes socket-N from the shared counter (socket-1, socket-2,
        // ...), where Supabase generates a random UUID key.
        val presenceKey = (config["presence"] as? JsonObject)?.string("key").orEmpty()
        val join = Join(
            socket = socket,
            topic = topic,
            joinRef = ref,
            self = broadcast?.get("self")?.jsonPrimitive?.booleanOrNull ?: false,
            ack = broadcast?.get("ack")?.jsonPrimitive?.booleanOrNull ?: false,
            presenceKey = presenceKey.ifEmpty { "socket-${refs.incrementAndGet()}" },
        )
        socket.joins[topic] = join
        topics.computeIfAbsent(topic) { ConcurrentHashMap.newKeySet() } += join
        // postgres_changes in the answer is what moves the client's channel to SUBSCRIBED.
        reply(socket, topic, ref, buildJsonObject { put("postgres_changes", JsonArray(emptyList())) })
        val state = buildJsonObject {
            topics[topic]?.forEach { other -> other.presence?.let { put(other.presenceKey, metas(it)) } }
        }
        push(socket, topic, "presence_state", state, null, ref)
    }

    private fun leave(join: Join) {
        join.socket.joins.remove(join.topic, join)
        topics[join.topic]?.remove(join)
        if (join.presence != null) track(join, null)
    }

    /** Sets (or with null clears) the join's presence and tells everyone on the topic. */
    private fun track(join: Join, state: JsonObject?) {
        val previous = join.presence
        val next = state?.let { JsonObject(it + ("phx_ref" to JsonPrimitive("p${refs.incrementAndGet()}"))) }
        join.presence = next
        val diff = buildJsonObject {
            put("joins", buildJsonObject { next?.let { put(join.presenceKey, metas(it)) } })
            put("leaves", buildJsonObject { previous?.let { put(join.presenceKey, metas(it)) } })
        }
        val targets = topics[join.topic]?.toMutableSet() ?: mutableSetOf()
        targets += join
        targets.forEach { push(it.socket, join.topic, "presence_diff", diff, null, it.joinRef) }
    }

    private fun metas(meta: JsonObject) = buildJsonObject { put("metas", JsonArray(listOf(meta))) }

    private fun broadcastPayload(event: String, payload: JsonObject) = buildJsonObject {
        put("type", "broadcast")
        put("event", event)
        put("payload", payload)
    }

    private fun reply(socket: Socket, topic: String, ref: String?, response: JsonObject?) {
        val payload = buildJsonObject {
            put("status", "ok")
            put("response", response ?: JsonObject(emptyMap()))
        }
        push(socket, topic, "phx_reply", payload, ref, socket.joins[topic]?.joinRef)
    }

    private fun push(socket: Socket, topic: String, event: String, payload: JsonObject, ref: String?, joinRef: String?) {
        if (!socket.isOpen) return
        val message = buildJsonObject {
            put("topic", topic)
            put("event", event)
            put("payload", payload)
            put("ref", ref?.let(::JsonPrimitive) ?: JsonNull)
            put("join_ref", joinRef?.let(::JsonPrimitive) ?: JsonNull)
        }
        socket.sendText(message.toString())
    }
}

internal fun JsonObject.string(name: String): String? = (this[name] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull

internal fun JsonElement?.asObject(): JsonObject? = this as? JsonObject
