// Stand-in for a websocket server library: RFC 6455 framing over a connection NanoHTTPD accepted
// (NanoHTTPD core has no websockets). The upgrade answer is a 101 response whose send() keeps the
// socket and reads frames until the peer closes it.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.util.Base64

internal abstract class WebSocketConnection(input: InputStream) {
    private val input = DataInputStream(input)
    private var output: OutputStream? = null

    @Volatile
    var isOpen: Boolean = false
        private set

    protected abstract fun onText(text: String)

    protected abstract fun onClose()

    /** The 101 answer to a request carrying [key] (Sec-WebSocket-Key). */
    fun handshake(key: String): NanoHTTPD.Response {
        val response = object : NanoHTTPD.Response(Status.SWITCH_PROTOCOL, null, null, 0) {
            override fun send(outputStream: OutputStream) {
                output = outputStream
                super.send(outputStream)
                isOpen = true
                try {
                    readFrames()
                } catch (_: IOException) {
                } finally {
                    isOpen = false
                    onClose()
                }
            }
        }
        response.addHeader("Upgrade", "websocket")
        response.addHeader("Connection", "Upgrade")
        response.addHeader("Sec-WebSocket-Accept", accept(key))
        return response
    }

    fun sendText(text: String) {
        try {
            sendFrame(OP_TEXT, text.toByteArray(Charsets.UTF_8))
        } catch (_: IOException) {
            isOpen = false
        }
    }

    private fun readFrames() {
        val message = ByteArrayOutputStream()
        while (true) {
            val b0 = input.read()
            if (b0 < 0) return
            val b1 = input.readUnsignedByte()
            val fin = b0 and 0x80 != 0
            val opcode = b0 and 0x0f
            val length = when (val short = b1 and 0x7f) {
                126 -> input.readUnsignedShort().toLong()
                127 -> input.readLong()
                else -> short.toLong()
            }
            // Frames without a mask are read as they come, whereas RFC 6455 has a server close the
            // connection when a client frame is not masked.
            val mask = if (b1 and 0x80 != 0) ByteArray(4).also { input.readFully(it) } else null
            val payload = ByteArray(length.toInt()).also { input.readFully(it) }
            mask?.let { m -> for (i in payload.indices) payload[i] = (payload[i].toInt() xor m[i % 4].toInt()).toByte() }
            when (opcode) {
                // Binary messages reach onText decoded as UTF-8, like text ones, and text is never
                // checked for valid UTF-8; RFC 6455 keeps the two kinds of message apart and fails
                // the connection on invalid text.
                OP_CONTINUATION, OP_TEXT, OP_BINARY -> {
                    if (opcode != OP_CONTINUATION) message.reset()
                    message.write(payload)
                    if (fin) onText(message.toString(Charsets.UTF_8.name()))
                }
                OP_CLOSE -> {
                    sendFrame(OP_CLOSE, payload.copyOf(minOf(2, payload.size)))
                    return
                }
                OP_PING -> sendFrame(OP_PONG, payload)
                else -> Unit
            }
        }
    }

    @Synchronized
    private fun sendFrame(opcode: Int, payload: ByteArray) {
        val out = output ?: return
        val frame = ByteArrayOutputStream(payload.size + 10)
        frame.write(0x80 or opcode)
        when {
            payload.size < 126 -> frame.write(payload.size)
            payload.size < 65536 -> {
                frame.write(126)
                frame.write(payload.size shr 8)
                frame.write(payload.size and 0xff)
            }
            else -> {
                frame.write(127)
                for (shift in 56 downTo 0 step 8) frame.write((payload.size.toLong() shr shift).toInt() and 0xff)
            }
        }
        frame.write(payload)
        out.write(frame.toByteArray())
        out.flush()
    }

    private companion object {
        const val OP_CONTINUATION = 0x0
        const val OP_TEXT = 0x1
        const val OP_BINARY = 0x2
        const val OP_CLOSE = 0x8
        const val OP_PING = 0x9
        const val OP_PONG = 0xA

        fun accept(key: String): String {
            val digest = MessageDigest.getInstance("SHA-1")
                .digest((key.trim() + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray(Charsets.US_ASCII))
            return Base64.getEncoder().encodeToString(digest)
        }
    }
}
