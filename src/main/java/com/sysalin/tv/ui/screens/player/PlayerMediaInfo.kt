/*
 * Collects codec, resolution, channel, HDR and bit-depth facts from either the mpv engine or
 * ExoPlayer into one PlayerMediaInfo. The mpv path reads named properties through a lookup
 * function and maps raw codec names and pixel formats to labels. The ExoPlayer path derives the
 * same fields from the current video and audio Format, and falls back to codec strings where color
 * info is missing.
 */
package com.sysalin.tv.ui.screens.player

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes

/**
 * A null or empty field means the fact is unknown; zero or negative sizes and channel counts are
 * stored as null.
 */
data class PlayerMediaInfo(
    val videoCodec: String? = null,
    val videoWidth: Int? = null,
    val videoHeight: Int? = null,
    val audioCodec: String? = null,
    val audioProfiles: List<String> = emptyList(),
    val audioChannels: Int? = null,
    val hdr: List<String> = emptyList(),
    val bitDepth: Int? = null
)

/**
 * Reads the media facts of the current video and audio from the active engine.
 */
fun PlayerRuntimeController.playerMediaInfo(): PlayerMediaInfo = if (isUsingMpvEngine) {
    mpvView?.readPlayerMediaInfo() ?: PlayerMediaInfo()
} else {
    exoMediaInfo(_exoPlayer?.videoFormat, _exoPlayer?.audioFormat)
}

/**
 * property returns null for a missing property; a Dolby Vision profile adds DV before the PQ or
 * HLG transfer label, so a DV stream with PQ gamma yields DV then HDR10.
 */
fun mpvMediaInfo(property: (String) -> String?): PlayerMediaInfo {
    val hdrFormats = buildList {
        if (property("current-tracks/video/dolby-vision-profile")?.isNotBlank() == true) add("DV")
        when (property("video-params/gamma")) {
            "pq" -> add("HDR10")
            "hlg" -> add("HLG")
        }
    }
    return PlayerMediaInfo(
        videoCodec = property("current-tracks/video/codec")?.let(::mpvCodecLabel),
        videoWidth = property("video-params/w")?.toIntOrNull()?.takeIf { it > 0 },
        videoHeight = property("video-params/h")?.toIntOrNull()?.takeIf { it > 0 },
        audioCodec = property("current-tracks/audio/codec")?.let(::mpvCodecLabel),
        audioProfiles = listOfNotNull(property("current-tracks/audio/codec-profile")),
        audioChannels = property("audio-params/channel-count")?.toIntOrNull()?.takeIf { it > 0 },
        hdr = hdrFormats,
        bitDepth = property("video-params/pixelformat")?.let(::mpvBitDepth)
    )
}

private fun exoMediaInfo(video: Format?, audio: Format?): PlayerMediaInfo {
    return PlayerMediaInfo(
        videoCodec = exoVideoCodec(video),
        videoWidth = video?.width?.takeIf { it > 0 },
        videoHeight = video?.height?.takeIf { it > 0 },
        audioCodec = CustomDefaultTrackNameProvider.formatNameFromMime(audio?.sampleMimeType),
        audioProfiles = exoAudioProfiles(audio),
        audioChannels = audio?.channelCount?.takeIf { it > 0 },
        hdr = video?.let(::hdrFormats).orEmpty(),
        bitDepth = video?.let(::exoBitDepth)
    )
}

private fun exoVideoCodec(video: Format?): String? {
    if (video == null) return null
    // A Dolby Vision MIME type hides the base codec, so it is read from the codecs prefix; for
    // example dvhe.05.06 gives HEVC, and an unknown prefix also gives HEVC.
    if (video.sampleMimeType == MimeTypes.VIDEO_DOLBY_VISION) {
        return when {
            video.codecs.orEmpty().lowercase().let { it.startsWith("dvhe") || it.startsWith("dvh1") } -> "HEVC"
            video.codecs.orEmpty().lowercase().let { it.startsWith("dvav") || it.startsWith("dva1") } -> "AVC"
            video.codecs.orEmpty().lowercase().startsWith("dav1") -> "AV1"
            else -> "HEVC"
        }
    }
    return CustomDefaultTrackNameProvider.resolveCodecName(video.sampleMimeType, video.codecs)
}

fun exoAudioProfiles(audio: Format?): List<String> {
    if (audio == null) return emptyList()
    val mime = audio.sampleMimeType.orEmpty().lowercase()
    val codecs = audio.codecs.orEmpty().lowercase()
    val label = audio.label.orEmpty().lowercase()
    // Codecs and label are searched together, so a label such as TrueHD Atmos adds Atmos even when
    // the codecs string does not mention it.
    val joined = "$codecs $label"
    return buildList {
        if (joined.contains("atmos")) add("Atmos")
        if (joined.contains("dts:x") || joined.contains("dtsx") || mime == "audio/vnd.dts.uhd;profile=p2") add("DTS:X")
        val dtsHd = joined.contains("dts-hd") || joined.contains("dtshd") ||
            codecs.startsWith("dtsh") || codecs.startsWith("dtsl")
        // MA takes precedence over plain DTS-HD: codecs starting with dtsl, or a DTS-HD stream
        // with a standalone ma or master audio word such as the label dts-hd ma 7.1, gives DTS-HD
        // MA, while dtsh alone gives DTS-HD.
        if (codecs.startsWith("dtsl") || (dtsHd && DTS_HD_MA_LABEL.containsMatchIn(joined))) add("DTS-HD MA")
        else if (dtsHd) add("DTS-HD")
    }
}

/**
 * Any Dolby Vision marker adds DV, and the transfer function may then add HDR10 or HLG after it.
 */
private fun hdrFormats(format: Format): List<String> = buildList {
    val codecs = format.codecs.orEmpty().lowercase()
    if (format.sampleMimeType == MimeTypes.VIDEO_DOLBY_VISION ||
        codecs.contains("dvhe") || codecs.contains("dvh1") ||
        codecs.contains("dvav") || codecs.contains("dav1") || codecs.contains("dva1")
    ) add("DV")
    when (format.colorInfo?.colorTransfer) {
        C.COLOR_TRANSFER_ST2084 -> add("HDR10")
        C.COLOR_TRANSFER_HLG -> add("HLG")
    }
}

private fun exoBitDepth(format: Format): Int? {
    // A positive luma bit depth from color info wins; otherwise codec strings that imply 10-bit
    // are used, and anything else stays unknown.
    format.colorInfo?.lumaBitdepth?.takeIf { it > 0 }?.let { return it }
    val codecs = format.codecs.orEmpty().lowercase()
    return when {
        codecs.startsWith("hev1.2.") || codecs.startsWith("hvc1.2.") -> 10
        codecs.contains("dvhe") || codecs.contains("dvh1") -> 10
        codecs.startsWith("dav1") -> 10
        else -> null
    }
}

/**
 * The 12 check runs first, so yuv420p12 gives 12, while nv12 (an 8-bit format name) is excluded;
 * p010 or yuv420p10 give 10.
 */
private fun mpvBitDepth(pixelFormat: String): Int? = when {
    pixelFormat.contains("12") && !pixelFormat.equals("nv12", ignoreCase = true) -> 12
    pixelFormat.contains("10") -> 10
    else -> null
}

/**
 * The input is trimmed and lowercased before matching, so pcm_s24le gives PCM, hevc gives HEVC,
 * and a blank string gives null.
 */
private fun mpvCodecLabel(codec: String): String? = when (codec.trim().lowercase()) {
    "" -> null
    "eac3" -> "E-AC-3"
    "ac3" -> "AC-3"
    "truehd" -> "TrueHD"
    "dts" -> "DTS"
    "opus" -> "Opus"
    "vorbis" -> "Vorbis"
    "h264" -> "AVC"
    else -> when {
        codec.trim().lowercase().startsWith("pcm") -> "PCM"
        else -> codec.trim().uppercase()
    }
}

/**
 * Word boundaries stop ma from matching inside other words such as format.
 */
private val DTS_HD_MA_LABEL = Regex("\\b(ma|master audio)\\b")
