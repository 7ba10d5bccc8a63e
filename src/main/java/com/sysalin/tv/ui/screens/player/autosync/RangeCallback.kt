/*
 * Completes a suspended range fetch from an OkHttp callback. It resumes with a RangeResponse, with
 * null, or with an exception. A response gives null when its status or Content-Range does not
 * match the requested start, when the time or byte budget in stats runs out, or when the body
 * yields no bytes. Downloaded bytes are added to stats as they arrive.
 */
package com.sysalin.tv.ui.screens.player.autosync

import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Resumes the awaiting range fetch with the bytes read from the response, or with
 * null when the response does not serve the requested range or the budget runs out.
 * A cancelled call is reported as [CancellationException].
 */
class RangeCallback internal constructor(
    private val continuation: CancellableContinuation<EmbeddedSubtitleTimelineLoader.RangeResponse?>,
    private val requirePartialContent: Boolean,
    private val start: Long,
    private val length: Int,
    private val stats: EmbeddedSubtitleTimelineLoader.RangeStats,
    private val requireExactLength: Boolean,
) : Callback {
    override fun onFailure(call: Call, error: IOException) {
        // An inactive continuation was already resumed or cancelled, so the failure is dropped
        // instead of resuming it twice.
        if (!continuation.isActive) return
        if (call.isCanceled()) {
            // A failure caused by cancelling the call is reported as cancellation, with the IO
            // error kept as its cause.
            continuation.resumeWithException(
                CancellationException("Cancelled embedded index HTTP request").apply {
                    initCause(error)
                },
            )
        } else {
            continuation.resumeWithException(error)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!continuation.isActive) {
            // The response is closed so that its connection is released when nothing awaits it.
            response.close()
            return
        }
        try {
            val range = response.use { readRange(it) }
            if (continuation.isActive) continuation.resume(range)
        } catch (error: Throwable) {
            if (continuation.isActive) {
                // An error is wrapped as cancellation once the call was cancelled, unless it
                // already is one.
                if (call.isCanceled() && error !is CancellationException) {
                    continuation.resumeWithException(
                        CancellationException("Cancelled embedded index HTTP request").apply {
                            initCause(error)
                        },
                    )
                } else {
                    continuation.resumeWithException(error)
                }
            }
        }
    }

    private fun readRange(response: Response): EmbeddedSubtitleTimelineLoader.RangeResponse? {
        if (!response.isSuccessful) return null
        // This check makes a full 200 body unacceptable when the caller needs exactly the
        // requested range.
        if (requirePartialContent && response.code != 206) return null
        // A range that does not begin at byte 0 must come back as partial content.
        if (start > 0L && response.code != 206) return null
        val contentRange = EmbeddedSubtitleTimelineLoader.parseContentRange(response.header("Content-Range"))
        if (response.code == 206) {
            // A 206 must have a parsable Content-Range starting exactly at start, or the bytes
            // would be misaligned.
            if (contentRange == null || contentRange.start != start) return null
        }
        val body = response.body ?: return null
        var bytesRead = 0

        body.byteStream().use { input ->
            val bytes = ByteArray(length)
            while (bytesRead < bytes.size) {
                // Running out of either budget discards the whole range, including any bytes
                // already read.
                if (stats.remainingBudgetMs() <= 0L || stats.remainingByteBudget() <= 0L) return null
                val budget = stats.remainingByteBudget().coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
                // For example, length 4096, 1000 bytes read and 500 budget bytes left give toRead
                // 500.
                val toRead = minOf(bytes.size - bytesRead, budget)
                if (toRead <= 0) return null

                val read = input.read(bytes, bytesRead, toRead)
                // End of stream ends the loop early, which leaves a short body.
                if (read < 0) break
                if (read == 0) continue

                bytesRead += read
                stats.bytesDownloaded += read.toLong()
            }

            if (bytesRead == 0) return null
            if (requireExactLength && bytesRead != bytes.size) return null
            // A short read is copied down to its real size, so reading 1000 of 4096 bytes gives
            // 1000 bytes.
            val trimmed = if (bytesRead == bytes.size) bytes else bytes.copyOf(bytesRead)
            // The total comes from Content-Range when it parses. Otherwise a 200 uses
            // Content-Length, and anything else gives null.
            val total = contentRange?.total ?: if (response.code == 200) response.header("Content-Length")?.toLongOrNull() else null
            return EmbeddedSubtitleTimelineLoader.RangeResponse(trimmed, total)
        }
    }
}
