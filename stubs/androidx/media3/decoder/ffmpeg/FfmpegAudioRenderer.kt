// Stand-in for androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer: the media3 FFmpeg extension is
// not published (it wraps native FFmpeg, which is not rebuilt here). Instead of decoding with
// FFmpeg it hands on to Media3's own MediaCodecAudioRenderer. It wraps that renderer rather than
// extending it, so, like the real FFmpeg renderer, it is not a MediaCodecAudioRenderer.
package androidx.media3.decoder.ffmpeg

import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ForwardingRenderer
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector

/**
 * The constructor is the one Media3's DefaultRenderersFactory looks up by reflection (Handler,
 * AudioRendererEventListener, AudioSink) when extension renderers are enabled. It has no Context,
 * so the wrapped renderer gets [NoServicesContext], which offers no system services (Media3 reads
 * one only to ask whether the device is a TV, and treats a missing service as "no").
 */
@OptIn(UnstableApi::class)
class FfmpegAudioRenderer(
    eventHandler: Handler?,
    eventListener: AudioRendererEventListener?,
    audioSink: AudioSink,
) : ForwardingRenderer(
    MediaCodecAudioRenderer(NoServicesContext(), MediaCodecSelector.DEFAULT, eventHandler, eventListener, audioSink)
) {
    /**
     * The real renderer downmixes inside native FFmpeg; this stand-in decodes with MediaCodec, so
     * the settings are accepted and have no effect.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setDownmixSettings(enabled: Boolean, outputChannelCount: Int, normalize: Boolean, lfeLevel: Float) = Unit

    private class NoServicesContext : ContextWrapper(null) {
        override fun getApplicationContext(): Context = this
        override fun getSystemService(name: String): Any? = null
    }
}
