package com.sysalin.tv.ui.screens.player

import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer

/**
 * MediaCodecVideoRenderer that orders the decoder list so that hardware
 * decoders are tried before software decoders.
 */
@OptIn(UnstableApi::class)
internal class HardwareFirstVideoRenderer(
    builder: MediaCodecVideoRenderer.Builder,
) : MediaCodecVideoRenderer(builder) {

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
