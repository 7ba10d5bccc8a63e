package com.sysalin.tv.ui.screens.player

import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.decoder.DecoderInputBuffer
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import com.sysalin.tv.core.player.stripAv1Hdr10PlusObus

/**
 * MediaCodecVideoRenderer that orders the decoder list so that hardware
 * decoders are tried before software decoders.
 */
@OptIn(UnstableApi::class)
internal class HardwareFirstVideoRenderer(
    builder: MediaCodecVideoRenderer.Builder,
    private val stripHdr10PlusSei: Boolean = false,
) : MediaCodecVideoRenderer(builder) {

    /** With the setting on, AV1 samples lose their HDR10+ metadata before decoding. */
    override fun onQueueInputBuffer(buffer: DecoderInputBuffer) {
        if (stripHdr10PlusSei && codecInputFormat?.sampleMimeType == MimeTypes.VIDEO_AV1) {
            stripAv1Hdr10PlusObus(buffer)
        }
        super.onQueueInputBuffer(buffer)
    }

    override fun getDecoderInfos(
        mediaCodecSelector: MediaCodecSelector,
        format: Format,
        requiresSecureDecoder: Boolean,
    ): List<MediaCodecInfo> {
        // The selector and the secure-decoder requirement are applied by super first. Ordering is
        // then decided from this list and the format.
        val decoders = super.getDecoderInfos(mediaCodecSelector, format, requiresSecureDecoder)
        return hardwareFirstVideoDecoders(format, decoders)
    }
}
