package com.sysalin.tv.ui.screens.player

import android.content.Context
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.audio.AudioSink
import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import java.net.URI

/** Delay before a seek's buffering spinner shows, so short seeks never flash it. */
internal const val SEEK_BUFFERING_UI_DELAY_MS = 350L

/** Extra time a seek may settle before buffering UI is shown again. */
internal const val SEEK_SETTLE_BUFFERING_DELAY_MS = 1_200L

/** Below this length an ENDED is not trusted as a natural finish (e.g. a broken stream that ends at once). */
private const val MIN_NATURAL_COMPLETION_DURATION_MS = 1_000L

internal fun shouldTreatAsNaturalPlaybackCompletion(
    hasRenderedFirstFrame: Boolean,
    hasError: Boolean,
    durationMs: Long,
): Boolean = hasRenderedFirstFrame && !hasError && durationMs >= MIN_NATURAL_COMPLETION_DURATION_MS

/** PAUSE while the player is ready but not playing, STOP once it ended or went idle. */
internal fun trackingActionForNonPlayingState(playbackState: Int): TrackingScrobbleAction? = when (playbackState) {
    Player.STATE_READY -> TrackingScrobbleAction.PAUSE
    Player.STATE_ENDED, Player.STATE_IDLE -> TrackingScrobbleAction.STOP
    else -> null
}

private fun PlaybackException.causes(): Sequence<Throwable> = generateSequence<Throwable>(this) { it.cause }

internal fun isRetryablePlaybackError(error: PlaybackException): Boolean = when (error.errorCode) {
    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
    PlaybackException.ERROR_CODE_TIMEOUT,
    PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
    PlaybackException.ERROR_CODE_DECODING_FAILED,
    PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED,
    PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED,
    PlaybackException.ERROR_CODE_UNSPECIFIED -> true
    else -> false
}

internal fun isDolbyVisionDecoderFailure(error: PlaybackException): Boolean {
    if (error.errorCode != PlaybackException.ERROR_CODE_DECODER_INIT_FAILED &&
        error.errorCode != PlaybackException.ERROR_CODE_DECODING_FAILED &&
        error.errorCode != PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED &&
        error.errorCode != PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES
    ) return false
    return error.causes().any { it.message?.contains("dolby-vision", ignoreCase = true) == true || it.message?.contains("dvhe", ignoreCase = true) == true }
}

internal fun isAudioTrackFailure(error: PlaybackException): Boolean =
    error.errorCode == PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED ||
        error.errorCode == PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED ||
        error.errorCode == PlaybackException.ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED ||
        error.errorCode == PlaybackException.ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED ||
        error.causes().any { it is AudioSink.InitializationException || it is AudioSink.WriteException }

/** The renderer reports that playback stays "playing" while the position never advances. */
internal fun isStuckPlayingNoProgress(error: PlaybackException): Boolean =
    error.causes().any { it.message?.contains("stuck playing", ignoreCase = true) == true }

internal fun isUnexpectedLoaderNullPointer(error: PlaybackException): Boolean =
    error.causes().any { cause ->
        cause is NullPointerException && cause.stackTrace.any { it.className.contains("Loader") }
    }

internal fun isMediaPeriodHolderStateCrash(error: PlaybackException): Boolean =
    error.causes().any { cause ->
        cause is IllegalStateException && cause.stackTrace.any { it.className.contains("MediaPeriodHolder") }
    }

internal fun PlaybackException.findInvalidResponseCodeException(): HttpDataSource.InvalidResponseCodeException? =
    causes().filterIsInstance<HttpDataSource.InvalidResponseCodeException>().firstOrNull()

/** A short message for the error screen: the HTTP status when there is one, else the error's name. */
internal fun PlaybackException.toDisplayMessage(context: Context): String {
    findInvalidResponseCodeException()?.let { return "HTTP ${it.responseCode} ($errorCodeName)" }
    val detail = message?.takeIf { it.isNotBlank() } ?: cause?.message?.takeIf { it.isNotBlank() }
    return if (detail != null) "$errorCodeName: $detail" else errorCodeName
}

/** The host of a URL for logs; never the full URL, which may hold credentials. */
internal fun String.safeHost(): String = runCatching { URI(this).host }.getOrNull() ?: "unknown"

/** URLs signed for a limited time (debrid links, token query parameters) that go stale. */
internal fun hasLikelyExpiringPlaybackCredentials(url: String): Boolean {
    val lower = url.lowercase()
    return listOf("token=", "expires=", "exp=", "signature=", "sig=", "hdnts=", "x-amz-signature", "policy=")
        .any { lower.contains(it) }
}

/** The stream URL without query or fragment, for comparing redirects of one stream. */
internal fun canonicalStreamUrl(url: String): String = url.substringBefore('#').substringBefore('?').trimEnd('/')

/** Performance switches of the ExoPlayer path. */
internal object SysalinExoPlayerPerformanceHelper {
    /** Seek buffering UI is deferred and track rebuilds are guarded after the first frame. */
    const val enabled: Boolean = true

    fun shouldSuppressBufferingUi(suppress: Boolean, deferred: Boolean, isBuffering: Boolean): Boolean =
        enabled && isBuffering && (suppress || deferred)

    fun shouldGuardTrackRebuild(): Boolean = enabled
}

/** VC-1 is often unsupported by TV decoders; its failures get their own message and path. */
internal object Vc1VideoFormatHeuristics {
    fun isVc1PlaybackFailure(error: PlaybackException, hasVc1VideoTrack: Boolean, sourceText: String?): Boolean {
        val decoderError = error.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED ||
            error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED ||
            error.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED ||
            error.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES
        if (!decoderError) return false
        if (hasVc1VideoTrack) return true
        val text = sourceText?.lowercase() ?: return false
        return Regex("\\bvc-?1\\b").containsMatchIn(text)
    }
}
