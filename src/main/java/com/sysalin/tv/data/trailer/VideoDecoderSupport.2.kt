package com.sysalin.tv.data.trailer

import android.media.MediaFormat

/**
 * The codec is inferred from the `codecs="..."` parameter of the format's
 * mime type: `vp9`/`vp09` → VP9, `avc1` → H.264, `av01` → AV1,
 * `hvc1`/`hev1` → HEVC.
 */
fun videoCodecsParam(formatMimeType: String): String? =
    CODECS_PARAM_REGEX.find(formatMimeType)
        ?.groupValues?.getOrNull(1)?.trim()
        ?.takeIf { it.isNotEmpty() }

/**
 * Matching ignores case and surrounding spaces and only checks the prefix, so "avc1.640028" maps
 * to AVC. Unknown codecs give null.
 */
fun videoCodecMimeType(codecs: String): String? {
    val c = codecs.trim().lowercase()
    return when {
        c.startsWith("av01") -> MediaFormat.MIMETYPE_VIDEO_AV1
        c.startsWith("vp09") || c.startsWith("vp9") ->
            MediaFormat.MIMETYPE_VIDEO_VP9
        c.startsWith("avc1") -> MediaFormat.MIMETYPE_VIDEO_AVC
        c.startsWith("hev1") || c.startsWith("hvc1") ->
            MediaFormat.MIMETYPE_VIDEO_HEVC
        else -> null
    }
}

/**
 * Captures up to the first closing quote. An empty codecs="" does not match, so videoCodecsParam
 * returns null.
 */
private val CODECS_PARAM_REGEX = Regex("""codecs="([^"]+)"""", RegexOption.IGNORE_CASE)
