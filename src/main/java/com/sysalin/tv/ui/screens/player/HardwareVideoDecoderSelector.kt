/*
 * Narrows a list of video decoders so that, for a fixed set of common video MIME types, software
 * decoders are dropped whenever some hardware decoder supports the format. A decoder counts as
 * software if Media3 flags it as software-only or its name starts with a known software prefix. A
 * separate name check also consults the platform's software-only codec names, which are gathered
 * once on first access.
 */
package com.sysalin.tv.ui.screens.player

import android.media.MediaCodecList
import android.os.Build
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import java.util.Locale

private val HARDWARE_FIRST_VIDEO_TYPES = setOf(
    MimeTypes.VIDEO_H264,
    MimeTypes.VIDEO_H265,
    MimeTypes.VIDEO_VP9,
    MimeTypes.VIDEO_AV1,
    MimeTypes.VIDEO_DOLBY_VISION
)

private val SOFTWARE_DECODER_PREFIXES = listOf(
    "omx.google.",
    "c2.android.",
    "c2.google.",
    "omx.ffmpeg."
)

// Lowercased names of the decoders the platform reports as software-only (API 29+).
val softwareOnlyDecoderNames: Set<String> by lazy {
    // The isSoftwareOnly flag exists only from API 29, so older devices get an empty set.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        emptySet()
    } else {
        try {
            MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
                .filter { info -> !info.isEncoder && info.isSoftwareOnly }
                .map { info -> info.name.lowercase(Locale.ROOT) }
                .toSet()
        } catch (_: Throwable) {
            emptySet()
        }
    }
}

internal fun <T> hardwareFirstVideoDecoders(
    mimeType: String?,
    decoders: List<T>,
    isSoftware: (T) -> Boolean,
    supportsFormat: (T) -> Boolean
): List<T> {
    // Other MIME types, including null, come back unchanged.
    if (mimeType !in HARDWARE_FIRST_VIDEO_TYPES) return decoders

    // Keep only the hardware decoders when at least one of them supports the format.
    val hardwareDecoders = decoders.filterNot(isSoftware)
    // If no hardware decoder supports the format, the full list is returned so a software decoder
    // can still play it; filterNot keeps the original order.
    return if (hardwareDecoders.any(supportsFormat)) hardwareDecoders else decoders
}

fun hardwareFirstVideoDecoders(
    format: Format,
    decoders: List<MediaCodecInfo>
): List<MediaCodecInfo> {
    return hardwareFirstVideoDecoders(
        mimeType = format.sampleMimeType,
        decoders = decoders,
        isSoftware = ::isSoftwareDecoder,
        supportsFormat = { info ->
            try {
                info.isFormatSupported(format)
            } catch (_: Throwable) {
                false
            }
        }
    )
}

internal fun isSoftwareDecoder(info: MediaCodecInfo): Boolean {
    return info.softwareOnly || hasSoftwareDecoderName(info.name)
}

fun hasSoftwareDecoderName(name: String): Boolean {
    val normalizedName = name.lowercase(Locale.ROOT)
    return SOFTWARE_DECODER_PREFIXES.any(normalizedName::startsWith)
}

/** True for any name that indicates a software (CPU) decoder */
fun isSoftwareVideoDecoderName(name: String, softwareOnlyNames: Set<String>): Boolean {
    // Lowercased so it matches the lowercased names in softwareOnlyDecoderNames.
    val n = name.lowercase(Locale.ROOT)
    return n in softwareOnlyNames ||
        hasSoftwareDecoderName(n) ||
        n.startsWith("lib") ||
        n.startsWith("ffmpeg")
}
