package com.sysalin.tv.libass.media.effect

import androidx.media3.common.C
import kotlin.collections.ArrayDeque

/**
 * Maps a rendered video frame presentation timestamp to the ASS subtitle
 * timeline (media time = frame PTS + first-stream base − current stream
 * offset).
 */
class AssFrameTimeMapper {
    private class Stream(
        val startPositionUs: Long,
        val offsetUs: Long,
    )

    private var baseUs: Long = C.TIME_UNSET
    private val streams = ArrayDeque<Stream>()

    @Synchronized
    fun onEnabled(
        startPositionUs: Long,
        offsetUs: Long,
    ) {
        // Only the first enable after a reset sets the base. Later enables keep it, so times stay
        // on the first stream's timeline.
        if (baseUs == C.TIME_UNSET) {
            baseUs = startPositionUs
        }
        streams.clear()
        streams.addLast(Stream(startPositionUs, offsetUs))
    }

    @Synchronized
    fun onStreamReplaced(
        startPositionUs: Long,
        offsetUs: Long,
    ) {
        streams.addLast(Stream(startPositionUs, offsetUs))
    }

    @Synchronized
    fun onPositionReset() {
        // Only the newest stream is kept after a position reset.
        while (streams.size > 1) {
            streams.removeFirst()
        }
    }

    @Synchronized
    fun onReset() {
        baseUs = C.TIME_UNSET
        streams.clear()
    }

    @Synchronized
    fun toMediaTimeUs(framePresentationTimeUs: Long): Long {
        if (baseUs == C.TIME_UNSET || streams.isEmpty()) {
            return C.TIME_UNSET
        }
        val timeUs = framePresentationTimeUs + baseUs
        // Streams queue in start order, and a frame at or past the next start switches to it.
        // Example: base 1000 and PTS 500 give 1500, so a queued stream starting at 1200 becomes
        // current.
        while (streams.size > 1 && streams[1].startPositionUs <= timeUs) {
            streams.removeFirst()
        }
        return timeUs - streams.first().offsetUs
    }
}
