package com.sysalin.tv.core.network

import android.util.Log
import java.io.File
import java.net.Socket

/**
 * Receive-buffer decision: a probe socket asks for [REQUEST_BYTES] and the
 * size it was granted is compared against the device's tcp_rmem ceiling.
 */
object ReceiveWindow {
    /** Receive buffer size that is asked for. */
    const val REQUEST_BYTES = 8 * 1024 * 1024

    /** Smallest grant that is accepted when the tuning ceiling is unknown. */
    const val UNKNOWN_CEILING_MIN_GRANT = REQUEST_BYTES * 2

    private const val TAG = "ReceiveWindow"

    /** Decided once per process. */
    val bytes: Int by lazy { decide(::grantFor, ::readTuningCeiling) }

    internal fun decide(grant: (Int) -> Int, ceiling: () -> Int?): Int {
        // A probe that throws counts as a zero grant, which shouldAsk rejects.
        val granted = runCatching { grant(REQUEST_BYTES) }.getOrDefault(0)
        val ceilingBytes = ceiling()
        val write = shouldAsk(granted, ceilingBytes)
        runCatching { // logging failures are ignored
            Log.i(
                TAG,
                "RECEIVE_WINDOW: requestedKb=${REQUEST_BYTES / 1024} " +
                    "grantedKb=${granted / 1024} " +
                    "tuningMaxKb=${ceilingBytes?.let { it / 1024 } ?: "-"} " +
                    "used=$write",
            )
        }
        // Returns 0 when the request is not used.
        return if (write) REQUEST_BYTES else 0
    }

    /**
     * Linux reports back double the granted size. With a ceiling of 6291456, a grant of 16777216
     * exceeds it, giving true. With no ceiling, the grant must reach 16 MiB.
     */
    fun shouldAsk(grantedBytes: Int, tuningCeilingBytes: Int?): Boolean =
        tuningCeilingBytes?.let { grantedBytes > it } ?: (grantedBytes >= UNKNOWN_CEILING_MIN_GRANT)

    /** The probe socket is never connected or bound. */
    internal fun grantFor(request: Int): Int =
        Socket().use { probe ->
            probe.receiveBufferSize = request
            // The value read back is the grant, not the request.
            probe.receiveBufferSize
        }

    /** net.ipv4.tcp_rmem max; null when it can't be read. */
    internal fun readTuningCeiling(): Int? = runCatching {
        // tcp_rmem holds min, default and max; the last field is max.
        File("/proc/sys/net/ipv4/tcp_rmem").readText().trim().split(Regex("\\s+")).last().toInt()
    }.getOrNull()
}
