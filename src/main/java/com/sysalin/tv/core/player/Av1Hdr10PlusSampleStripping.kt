package com.sysalin.tv.core.player

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.decoder.DecoderInputBuffer
import java.io.ByteArrayOutputStream

/** Drops the HDR10+ metadata OBUs from one AV1 sample before it is queued to the decoder. */
@OptIn(UnstableApi::class)
fun stripAv1Hdr10PlusObus(buffer: DecoderInputBuffer) {
    val data = buffer.data ?: return
    // The renderer queues the flipped sample: position 0 to limit.
    val length = data.remaining()
    if (length <= 0) return
    val bytes = ByteArray(length)
    data.duplicate().get(bytes)
    val output = ByteArrayOutputStream(length)
    if (Av1Hdr10PlusStripper.stripHdr10PlusObus(bytes, length, output) < 0) return
    data.clear()
    data.put(output.toByteArray())
    data.flip()
}
