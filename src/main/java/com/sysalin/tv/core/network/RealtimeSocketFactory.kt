/*
 * Wraps the realtime SDK's sockets so a heartbeat whose reply never arrived is sent again on the
 * next connection. create opens the real socket through the injected connect function and wraps
 * it. The wrapper records each outgoing phoenix heartbeat ref and clears it when a phoenix-topic
 * message with that ref comes back. All other calls pass straight through.
 */
@file:OptIn(SupabaseInternal::class)

package com.sysalin.tv.core.network

import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.realtime.RealtimeMessage
import io.github.jan.supabase.realtime.websocket.RealtimeWebsocket
import io.github.jan.supabase.realtime.websocket.RealtimeWebsocketFactory
import kotlinx.serialization.json.JsonObject

/**
 * Wraps each socket the SDK opens and tracks the last heartbeat that got no
 * reply; a newly created socket sends that heartbeat again right away. The
 * state lives in the factory, so it spans sockets.
 */
class RealtimeSocketFactory(
    private val connect: suspend (String) -> RealtimeWebsocket,
) : RealtimeWebsocketFactory {

    /**
     * Volatile because send and receive are separate suspend calls that may run on different
     * threads; it gives visibility only, not an atomic check-then-clear.
     */
    @Volatile
    private var unansweredHeartbeat: String? = null

    override suspend fun create(url: String): RealtimeWebsocket {
        val underlying = connect(url)
        val socket = Socket(underlying)
        // The replay goes through the wrapper's send, so the same ref is recorded again and stays
        // pending until a reply clears it.
        unansweredHeartbeat?.let { ref ->
            socket.send(RealtimeMessage(PHOENIX, HEARTBEAT, JsonObject(emptyMap()), ref))
        }
        return socket
    }

    private inner class Socket(private val socket: RealtimeWebsocket) : RealtimeWebsocket {
        override suspend fun send(message: RealtimeMessage) {
            if (message.topic == PHOENIX && message.event == HEARTBEAT) {
                unansweredHeartbeat = message.ref
            }
            socket.send(message)
        }

        override suspend fun receive(): RealtimeMessage {
            val message = socket.receive()
            // Matches on topic and ref only, not event, so any phoenix message carrying the
            // pending ref clears it; for example, heartbeat ref "5" is cleared by a reply with ref
            // "5".
            if (message.topic == PHOENIX && message.ref == unansweredHeartbeat) {
                unansweredHeartbeat = null
            }
            return message
        }

        override suspend fun blockUntilDisconnect() = socket.blockUntilDisconnect()

        override fun disconnect() = socket.disconnect()

        override val hasIncomingMessages: Boolean
            get() = socket.hasIncomingMessages
    }

    private companion object {
        const val PHOENIX = "phoenix"
        const val HEARTBEAT = "heartbeat"
    }
}
