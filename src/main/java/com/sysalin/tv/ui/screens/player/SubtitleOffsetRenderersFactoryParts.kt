package com.sysalin.tv.ui.screens.player

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import androidx.annotation.OptIn
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import androidx.media3.common.util.UnstableApi
import androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer
import androidx.media3.exoplayer.ForwardingRenderer
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioCapabilities
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.ForwardingAudioSink
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import com.sysalin.tv.data.local.AudioOutputChannels
import com.sysalin.tv.domain.model.StreamBehaviorHints
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.pow

/** Applies the user's audio amplification (in dB) to 16-bit and float PCM, clamped to full scale. */
@OptIn(UnstableApi::class)
internal class GainAudioProcessor : BaseAudioProcessor() {
    @Volatile private var gain = 1f

    fun setGainDb(db: Int) {
        gain = 10f.pow(db / 20f)
    }

    override fun isActive(): Boolean = super.isActive() && gain != 1f

    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat =
        when (inputAudioFormat.encoding) {
            C.ENCODING_PCM_16BIT, C.ENCODING_PCM_FLOAT -> inputAudioFormat
            else -> AudioProcessor.AudioFormat.NOT_SET
        }

    override fun queueInput(inputBuffer: ByteBuffer) {
        if (!inputBuffer.hasRemaining()) return
        val out = replaceOutputBuffer(inputBuffer.remaining())
        inputBuffer.order(ByteOrder.nativeOrder())
        out.order(ByteOrder.nativeOrder())
        val g = gain
        if (inputAudioFormat.encoding == C.ENCODING_PCM_FLOAT) {
            while (inputBuffer.remaining() >= 4) out.putFloat((inputBuffer.getFloat() * g).coerceIn(-1f, 1f))
        } else {
            while (inputBuffer.remaining() >= 2) {
                out.putShort((inputBuffer.getShort() * g).coerceIn(-32768f, 32767f).toInt().toShort())
            }
        }
        out.flip()
    }
}

/**
 * Audio sink that offers only PCM output (no passthrough) while playback runs at a speed other
 * than 1, while PCM output is forced, or on a Bluetooth route.
 */
@OptIn(UnstableApi::class)
internal class PlaybackSpeedAwareAudioSink(
    delegate: AudioSink,
    initialForcePcmOutput: Boolean,
    private val bluetoothOverride: Boolean,
) : ForwardingAudioSink(delegate) {
    @Volatile private var playbackSpeed = 1f
    @Volatile private var forcePcmOutput = initialForcePcmOutput

    fun setInitialPlaybackSpeed(speed: Float) {
        playbackSpeed = speed
    }

    private val pcmOnly: Boolean
        get() = bluetoothOverride || forcePcmOutput || playbackSpeed != 1f

    override fun getFormatSupport(format: Format): Int =
        if (pcmOnly && format.sampleMimeType != MimeTypes.AUDIO_RAW) AudioSink.SINK_FORMAT_UNSUPPORTED
        else super.getFormatSupport(format)

    override fun supportsFormat(format: Format): Boolean =
        getFormatSupport(format) != AudioSink.SINK_FORMAT_UNSUPPORTED

    override fun setPlaybackParameters(playbackParameters: PlaybackParameters) {
        playbackSpeed = playbackParameters.speed
        super.setPlaybackParameters(playbackParameters)
    }
}

/** The MediaCodec audio renderer built on the factory's codec adapter, writing to the speed-aware sink. */
@OptIn(UnstableApi::class)
internal class PlaybackSpeedAwareAudioRenderer(
    context: Context,
    codecAdapterFactory: MediaCodecAdapter.Factory,
    mediaCodecSelector: MediaCodecSelector,
    enableDecoderFallback: Boolean,
    eventHandler: Handler,
    eventListener: AudioRendererEventListener,
    audioSink: PlaybackSpeedAwareAudioSink,
) : MediaCodecAudioRenderer(
    context, codecAdapterFactory, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, audioSink
)

/**
 * Text renderer whose cues follow the subtitle delay and the audio delay: it renders at the
 * playback position moved back by both, so a positive delay shows cues later.
 */
@OptIn(UnstableApi::class)
internal class SubtitleOffsetRenderer(
    delegate: Renderer,
    private val subtitleDelayUsProvider: () -> Long,
    private val audioDelayUsProvider: () -> Long,
) : ForwardingRenderer(delegate) {
    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        super.render(positionUs - subtitleDelayUsProvider() - audioDelayUsProvider(), elapsedRealtimeUs)
    }
}

/** Finds the device's current audio output and the capabilities a Bluetooth route allows. */
@OptIn(UnstableApi::class)
internal object AudioOutputRouteDetector {
    private val bluetoothTypes = setOf(
        AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
        AudioDeviceInfo.TYPE_BLE_HEADSET, AudioDeviceInfo.TYPE_BLE_SPEAKER,
    )
    private val usbTypes = setOf(
        AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_USB_ACCESSORY,
    )

    /** Bluetooth and USB outputs take the route over the built-in ones; null when no output is listed. */
    fun currentRoute(context: Context): AudioOutputRoute? {
        val manager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return null
        val devices = manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        val device = devices.firstOrNull { it.type in bluetoothTypes }
            ?: devices.firstOrNull { it.type in usbTypes }
            ?: devices.firstOrNull()
            ?: return null
        return AudioOutputRoute(
            key = "${device.type}:${device.productName}",
            label = device.productName?.toString().orEmpty(),
            isBluetooth = device.type in bluetoothTypes,
            isUsb = device.type in usbTypes,
        )
    }

    /** Plain stereo PCM: a Bluetooth link carries no compressed passthrough. */
    fun bluetoothPcmOnlyCapabilities(): AudioCapabilities = AudioCapabilities.DEFAULT_AUDIO_CAPABILITIES
}

/**
 * Forced optical passthrough declares what S/PDIF carries (stereo PCM, AC-3, DTS) whatever the
 * device reports; otherwise the device's own capabilities.
 */
@OptIn(UnstableApi::class)
@Suppress("DEPRECATION")
internal fun buildStableAudioCapabilities(context: Context, forceOpticalPassthrough: Boolean): AudioCapabilities =
    if (forceOpticalPassthrough) {
        AudioCapabilities(intArrayOf(C.ENCODING_PCM_16BIT, C.ENCODING_AC3, C.ENCODING_DTS), 6)
    } else {
        AudioCapabilities.getCapabilities(context, AudioAttributes.DEFAULT, null)
    }

/**
 * Hands the downmix settings to the FFmpeg renderer. Forced optical passthrough sends the
 * original stream, so it turns downmixing off; a layout with its own LFE channel mixes no LFE in.
 */
@OptIn(UnstableApi::class)
internal fun applyDownmixSettings(
    ffmpegAudioRenderer: FfmpegAudioRenderer,
    enabled: Boolean,
    channels: AudioOutputChannels,
    normalize: Boolean,
    lfeLevel: Float,
    forceOpticalPassthrough: Boolean,
) {
    ffmpegAudioRenderer.setDownmixSettings(
        enabled = enabled && !forceOpticalPassthrough,
        outputChannelCount = channels.channelCount,
        normalize = normalize,
        lfeLevel = if (channels.hasLfe) 0f else lfeLevel,
    )
}

/**
 * Feeds the stream's declared offset into the audio delay's parts ([AudioDelayParts], which
 * [updateParts] applies to the text renderers), kept on only while the selected audio track is in
 * the stream's language ([StreamDelayScope]); the device's part stays.
 */
internal class StreamAudioDelayTracker(
    behaviorHints: StreamBehaviorHints?,
    private val updateParts: ((AudioDelayParts) -> AudioDelayParts) -> Unit,
) : Player.Listener {
    init {
        updateParts { it.withStream(behaviorHints?.audioDelayMs ?: 0, behaviorHints?.audioDelayLanguage) }
    }

    override fun onTracksChanged(tracks: Tracks) {
        val group = tracks.groups.firstOrNull { it.type == C.TRACK_TYPE_AUDIO && it.isSelected }
        val language = group?.let { g -> (0 until g.length).firstOrNull(g::isTrackSelected)?.let { g.getTrackFormat(it).language } }
        updateParts { parts -> parts.withStreamAudioActive(StreamDelayScope.appliesToAudio(parts.streamLanguage, language, group != null)) }
    }
}
