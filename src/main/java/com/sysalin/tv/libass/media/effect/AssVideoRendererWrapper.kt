/*
 * Forwards renderer calls to the wrapped renderer, but first reports enable, replaceStream,
 * position resets and full resets to the AssFrameTimeMapper, so frame timestamps can be mapped
 * onto subtitle media time.
 */
package com.sysalin.tv.libass.media.effect

import androidx.media3.common.Format
import androidx.media3.exoplayer.ForwardingRenderer
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RendererConfiguration
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SampleStream

/** Mirrors the stream transitions of the video renderer into the time mapper. */
class AssVideoRendererWrapper(
    renderer: Renderer,
    private val mapper: AssFrameTimeMapper,
) : ForwardingRenderer(renderer) {
    override fun enable(
        configuration: RendererConfiguration,
        formats: Array<out Format>,
        stream: SampleStream,
        positionUs: Long,
        joining: Boolean,
        mayRenderStartOfStream: Boolean,
        startPositionUs: Long,
        offsetUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId,
    ) {
        // The mapper is updated before the renderer starts, so the offset is set before frames
        // arrive; after a reset, this startPositionUs also becomes the base.
        mapper.onEnabled(startPositionUs, offsetUs)
        super.enable(
            configuration,
            formats,
            stream,
            positionUs,
            joining,
            mayRenderStartOfStream,
            startPositionUs,
            offsetUs,
            mediaPeriodId,
        )
    }

    override fun replaceStream(
        formats: Array<out Format>,
        stream: SampleStream,
        startPositionUs: Long,
        offsetUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId,
    ) {
        // The new stream is queued, not applied at once: earlier frames keep the old offset until
        // mapped time reaches startPositionUs.
        mapper.onStreamReplaced(startPositionUs, offsetUs)
        super.replaceStream(formats, stream, startPositionUs, offsetUs, mediaPeriodId)
    }

    override fun resetPosition(positionUs: Long) {
        // Keeps only the newest stream, so frames after the seek use its offset.
        mapper.onPositionReset()
        super.resetPosition(positionUs)
    }

    override fun reset() {
        // Clears the base, so the next enable sets a new one.
        mapper.onReset()
        super.reset()
    }
}
