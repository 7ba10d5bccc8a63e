@file:JvmName("RealtimeUrlKt")

package com.sysalin.tv.core.network

/**
 * Turns the HTTP(S) backend URL into the realtime websocket endpoint,
 * rewriting https:// to wss:// and http:// to ws://.
 */
fun realtimeUrl(backendUrl: String): String {
    val base = backendUrl.trim().trimEnd('/')
    val wsBase = when {
        base.startsWith("https://", ignoreCase = true) -> "wss://" + base.substring(8)
        base.startsWith("http://", ignoreCase = true) -> "ws://" + base.substring(7)
        else -> base
    }
    return "$wsBase/realtime/v1?sysalin_realtime=1"
}
