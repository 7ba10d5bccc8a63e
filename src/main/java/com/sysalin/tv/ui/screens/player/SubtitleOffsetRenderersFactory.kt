/*
 * Builds the player's renderers on top of the default factory and swaps or wraps several of them.
 * The plain MediaCodec video renderer is rebuilt as a HardwareFirstVideoRenderer. The audio sink
 * runs the gain and night-mode processors and is wrapped in a PlaybackSpeedAwareAudioSink, which
 * is passed to a callback. buildAudioRenderers then reuses that same sink when it swaps the
 * MediaCodec audio renderer for a speed-aware one, and FFmpeg audio renderers get the downmix
 * settings. Text renderers send cues through a chain of output wrappers, and each one is wrapped
 * in a delay-shifting renderer.
 */
package com.sysalin.tv.ui.screens.player

import android.content.Context
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.text.Cue
import androidx.media3.common.util.UnstableApi
import androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import com.sysalin.tv.data.local.AudioOutputChannels

/**
 * Delays, speed and subtitle flags come in as functions rather than values, so each caller reads
 * them when it invokes them. The two callbacks fire during renderer creation.
 */
@UnstableApi
internal class SubtitleOffsetRenderersFactory(
    context: Context,
    private val subtitleDelayUsProvider: () -> Long,
    private val audioDelayUsProvider: () -> Long,
    private val shouldNormalizeCuePositionProvider: () -> Boolean,
    private val shouldStripSdhProvider: () -> Boolean,
    private val isBuiltInSubtitleProvider: () -> Boolean,
    private val isSidecarAddonSubtitleActiveProvider: () -> Boolean = { false },
    private val videoBoundsFractionProvider: () -> RectF,
    private val gainAudioProcessor: GainAudioProcessor,
    private val nightModeAudioProcessor: NightModeAudioProcessor,
    private val downmixEnabled: Boolean,
    private val audioOutputChannels: AudioOutputChannels,
    private val downmixNormalizationEnabled: Boolean,
    private val downmixLfeLevel: Float,
    private val forceOpticalPassthrough: Boolean,
    private val bluetoothForcePcm: Boolean = false,
    private val playbackSpeedProvider: () -> Float,
    private val initialForcePcm: Boolean = false,
    private val preferSoftwareAudioOnly: Boolean = false,
    private val mapDv7ToHevc: Boolean = false,
    private val stripHdr10PlusSei: Boolean = false,
    private val onPlaybackSpeedAwareAudioSinkCreated: (PlaybackSpeedAwareAudioSink) -> Unit,
    private val onFfmpegAudioRendererChanged: (FfmpegAudioRenderer?) -> Unit,
    private val onCuesShown: (List<Cue>) -> Unit = {},
    private val presentCues: (List<Cue>) -> List<Cue> = { it }
) : DefaultRenderersFactory(context) {

    override fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<Renderer>
    ) {
        // PREFER would put extension video decoders ahead of MediaCodec, so with software audio
        // preferred, video falls back to ON, where they come after.
        val effectiveExtensionMode =
            if (preferSoftwareAudioOnly && extensionRendererMode == EXTENSION_RENDERER_MODE_PREFER) {
                EXTENSION_RENDERER_MODE_ON
            } else {
                extensionRendererMode
            }

        // Building into a scratch list lets the default MediaCodec renderer be replaced in place
        // while every other renderer keeps its order.
        val tempOut = ArrayList<Renderer>()
        super.buildVideoRenderers(
            context, effectiveExtensionMode, mediaCodecSelector, enableDecoderFallback,
            eventHandler, eventListener, allowedVideoJoiningTimeMs, tempOut
        )
        for (renderer in tempOut) {
            // An exact class match, so subclasses of MediaCodecVideoRenderer pass through
            // unchanged.
            if (renderer.javaClass == MediaCodecVideoRenderer::class.java) {
                // The default instance is thrown away and a new one is built with the same
                // selector, joining time, fallback and listeners, plus the Dolby Vision and HDR10+
                // options.
                out.add(
                    HardwareFirstVideoRenderer(
                        MediaCodecVideoRenderer.Builder(context)
                            .setCodecAdapterFactory(codecAdapterFactory)
                            .setMediaCodecSelector(mediaCodecSelector)
                            .setAllowedJoiningTimeMs(allowedVideoJoiningTimeMs)
                            .setEnableDecoderFallback(enableDecoderFallback)
                            .setEventHandler(eventHandler)
                            .setEventListener(eventListener)
                            .setMaxDroppedFramesToNotify(50)
                            // Opt-in Dolby Vision profile 7 to HEVC base-layer remap.
                            .setMapDV7ToHevc(mapDv7ToHevc),
                        stripHdr10PlusSei = stripHdr10PlusSei
                    )
                )
            } else {
                out.add(renderer)
            }
        }
    }

    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean
    ): AudioSink? {
        // Bluetooth PCM forcing is checked before optical passthrough; only the last branch lets
        // the builder take its capabilities from the context.
        val audioSink = (
            if (bluetoothForcePcm) {
                DefaultAudioSink.Builder().setAudioCapabilities(
                    AudioOutputRouteDetector.bluetoothPcmOnlyCapabilities()
                )
            } else if (forceOpticalPassthrough) {
                DefaultAudioSink.Builder().setAudioCapabilities(
                    buildStableAudioCapabilities(context, forceOpticalPassthrough = true)
                )
            } else {
                DefaultAudioSink.Builder(context)
            }
            )
            .setEnableFloatOutput(enableFloatOutput)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            .setAudioProcessors(
                arrayOf<AudioProcessor>(
                    gainAudioProcessor,
                    nightModeAudioProcessor
                )
            )
            .build()

        val playbackSpeedAwareAudioSink = PlaybackSpeedAwareAudioSink(
            delegate = audioSink,
            initialForcePcmOutput = initialForcePcm,
            bluetoothOverride = bluetoothForcePcm
        )
        // The starting speed is set before the callback, so whoever receives the sink gets it
        // already configured.
        playbackSpeedAwareAudioSink.setInitialPlaybackSpeed(playbackSpeedProvider())
        onPlaybackSpeedAwareAudioSinkCreated(playbackSpeedAwareAudioSink)
        return playbackSpeedAwareAudioSink
    }

    override fun buildAudioRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        audioSink: AudioSink,
        eventHandler: Handler,
        eventListener: AudioRendererEventListener,
        out: ArrayList<Renderer>
    ) {
        // This cast yields null when the sink did not come from buildAudioSink above, and then no
        // renderer is replaced.
        val playbackSpeedAwareAudioSink = audioSink as? PlaybackSpeedAwareAudioSink
        // Counting first limits the search to renderers that this call adds.
        val baseRendererCount = out.size
        super.buildAudioRenderers(
            context,
            extensionRendererMode,
            mediaCodecSelector,
            enableDecoderFallback,
            audioSink,
            eventHandler,
            eventListener,
            out
        )
        if (playbackSpeedAwareAudioSink != null && out.size > baseRendererCount) {
            // Picks the first new MediaCodecAudioRenderer. For example, if super appended [FFmpeg,
            // MediaCodec] at 2 and 3, index 3 is chosen; with none, the first new slot is used.
            val mediaCodecIndex = ((baseRendererCount until out.size).firstOrNull { index ->
                out[index] is MediaCodecAudioRenderer
            } ?: baseRendererCount)

            // The replacement shares the speed-aware sink, so speed changes reach the renderer
            // that feeds it.
            out[mediaCodecIndex] = PlaybackSpeedAwareAudioRenderer(
                context = context,
                codecAdapterFactory = codecAdapterFactory,
                mediaCodecSelector = mediaCodecSelector,
                enableDecoderFallback = enableDecoderFallback,
                eventHandler = eventHandler,
                eventListener = eventListener,
                audioSink = playbackSpeedAwareAudioSink
            )
        }
        // Runs after the swap so that it sees the final list.
        applyFfmpegRendererSettings(out)
    }

    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>
    ) {
        // Wrapped innermost first: renderers feed cue normalization, then SDH filtering,
        // then cue tracking, then styling before reaching the original output.
        val presentedOutput = StyledCueTextOutput(
            delegate = output,
            present = presentCues
        )
        val cueCapturingOutput = CueTrackingTextOutput(
            delegate = presentedOutput,
            onCuesShown = onCuesShown
        )
        val filteredOutput = SdhFilteringTextOutput(
            output = cueCapturingOutput,
            shouldFilter = shouldStripSdhProvider
        )
        // This outermost wrapper is the output super hands to its renderers, so cues enter the
        // chain here.
        val wrappedOutput = CueNormalizingTextOutput(
            delegate = filteredOutput,
            shouldNormalizeCuePositionProvider = shouldNormalizeCuePositionProvider,
            isBuiltInSubtitleProvider = isBuiltInSubtitleProvider,
            isSidecarAddonSubtitleActiveProvider = isSidecarAddonSubtitleActiveProvider,
            videoBoundsFractionProvider = videoBoundsFractionProvider
        )
        // Only renderers added by super are wrapped; earlier entries are left as they are.
        val baseRendererCount = out.size
        super.buildTextRenderers(context, wrappedOutput, outputLooper, extensionRendererMode, out)
        for (i in baseRendererCount until out.size) {
            // Each text renderer is wrapped with both delay providers.
            out[i] = SubtitleOffsetRenderer(
                delegate = out[i],
                subtitleDelayUsProvider = subtitleDelayUsProvider,
                audioDelayUsProvider = audioDelayUsProvider
            )
        }
    }

    private fun applyFfmpegRendererSettings(
        out: ArrayList<Renderer>
    ) {
        val ffmpegRenderers = out.filterIsInstance<FfmpegAudioRenderer>()
        for (renderer in ffmpegRenderers) {
            // Every FFmpeg renderer gets the same downmix, LFE and passthrough settings.
            applyDownmixSettings(
                ffmpegAudioRenderer = renderer,
                enabled = downmixEnabled,
                channels = audioOutputChannels,
                normalize = downmixNormalizationEnabled,
                lfeLevel = downmixLfeLevel,
                forceOpticalPassthrough = forceOpticalPassthrough
            )
        }
        // Only the first FFmpeg renderer is reported, or null when there is none.
        onFfmpegAudioRendererChanged(ffmpegRenderers.firstOrNull())
    }

}
