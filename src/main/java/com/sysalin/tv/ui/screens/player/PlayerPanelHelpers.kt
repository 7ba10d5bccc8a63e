package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import java.util.Locale

/**
 * An HLS variant that answers a segment or playlist request with a server error, or a missing
 * (403/404/410) resource, is excluded in favour of another variant when one exists.
 */
internal fun shouldPreferAlternativeHlsTrack(responseCode: Int?, dataType: Int, isFallbackAvailable: Boolean): Boolean {
    if (!isFallbackAvailable || responseCode == null) return false
    if (dataType != C.DATA_TYPE_MEDIA && dataType != C.DATA_TYPE_MANIFEST) return false
    return responseCode == 403 || responseCode == 404 || responseCode == 410 || responseCode in 500..599
}

/** Codec names as the player shows them (badges, stream info). */
object CustomDefaultTrackNameProvider {
    fun formatNameFromMime(mime: String?): String? = when (mime) {
        null -> null
        MimeTypes.AUDIO_AAC -> "AAC"
        MimeTypes.AUDIO_AC3 -> "AC3"
        MimeTypes.AUDIO_E_AC3 -> "EAC3"
        MimeTypes.AUDIO_E_AC3_JOC -> "EAC3 Atmos"
        MimeTypes.AUDIO_AC4 -> "AC4"
        MimeTypes.AUDIO_TRUEHD -> "TrueHD"
        MimeTypes.AUDIO_DTS -> "DTS"
        MimeTypes.AUDIO_DTS_HD -> "DTS-HD"
        MimeTypes.AUDIO_DTS_EXPRESS -> "DTS Express"
        MimeTypes.AUDIO_DTS_X -> "DTS:X"
        MimeTypes.AUDIO_FLAC -> "FLAC"
        MimeTypes.AUDIO_OPUS -> "Opus"
        MimeTypes.AUDIO_VORBIS -> "Vorbis"
        MimeTypes.AUDIO_MPEG -> "MP3"
        MimeTypes.AUDIO_MPEG_L2 -> "MP2"
        MimeTypes.AUDIO_RAW -> "PCM"
        MimeTypes.AUDIO_ALAC -> "ALAC"
        MimeTypes.VIDEO_H264 -> "AVC"
        MimeTypes.VIDEO_H265 -> "HEVC"
        MimeTypes.VIDEO_AV1 -> "AV1"
        MimeTypes.VIDEO_VP9 -> "VP9"
        MimeTypes.VIDEO_VP8 -> "VP8"
        MimeTypes.VIDEO_VC1 -> "VC-1"
        MimeTypes.VIDEO_MPEG2 -> "MPEG-2"
        MimeTypes.VIDEO_DOLBY_VISION -> "DV"
        else -> mime.substringAfter('/').uppercase(Locale.ROOT)
    }

    /** The mime's name, refined by its codecs string ("hvc1…" is HEVC, "av01…" AV1). */
    fun resolveCodecName(mime: String?, codecs: String?): String? {
        val codec = codecs?.lowercase(Locale.ROOT).orEmpty()
        return when {
            codec.startsWith("hvc1") || codec.startsWith("hev1") -> "HEVC"
            codec.startsWith("avc1") || codec.startsWith("avc3") -> "AVC"
            codec.startsWith("av01") -> "AV1"
            codec.startsWith("vp09") -> "VP9"
            else -> formatNameFromMime(mime)
        }
    }
}

/** Scrolls only when [index] is not fully on screen, so visible items never jump. */
internal suspend fun LazyListState.scrollItemIntoView(index: Int) {
    if (index < 0) return
    val info = layoutInfo
    val item = info.visibleItemsInfo.firstOrNull { it.index == index }
    val fullyVisible = item != null && item.offset >= info.viewportStartOffset &&
        item.offset + item.size <= info.viewportEndOffset
    if (!fullyVisible) animateScrollToItem(index)
}

/**
 * The style rail's list position of the control with [key]: font card, background card, shadow
 * card; the HDR brightness card comes first while the HDR style is edited.
 */
internal fun styleListIndexForFocusKey(key: String, isEditingHdrStyle: Boolean): Int {
    val hdrOffset = if (isEditingHdrStyle) 1 else 0
    return when {
        key.startsWith("hdr_brightness") -> 0
        key.startsWith("font_") && !key.startsWith("font_size") -> hdrOffset
        key.startsWith(StyleFocusKey.BackgroundColorPrefix) || key.startsWith("background_opacity") ||
            key.startsWith("roundness") -> hdrOffset + 1
        key.startsWith("shadow_") -> hdrOffset + 2
        else -> hdrOffset
    }
}
