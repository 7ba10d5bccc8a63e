package com.sysalin.tv.data.trailer

import android.media.MediaFormat
import androidx.media3.common.Format
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import java.util.concurrent.ConcurrentHashMap

// Asks MediaCodec directly whether the device has a decoder for a variant's codec string
// (codecs + width + height + fps). Results are cached per key.
// Fails OPEN: on a codec string that doesn't map to a known mime type, or on any detection error,
// the variant stays allowed.
object VideoDecoderSupport {
    private val cache = ConcurrentHashMap<String, Boolean>()

    fun canDecode(codecs: String, width: Int, height: Int, fps: Int): Boolean {
        val key = "$codecs|$width|$height|$fps"
        cache[key]?.let { return it }

        val mime = videoCodecMimeType(codecs)
            // Unknown codec family → "allowed"; only variants known to be undecodable are filtered.
            ?: return cache.putIfAbsent(key, true) ?: true

        val fmt = Format.Builder()
            .setSampleMimeType(mime)
            .setCodecs(codecs)
            .apply {
                // Size and frame rate are set only when positive; zero or negative means unknown,
                // so the support check then ignores them.
                if (width > 0 && height > 0) setWidth(width).setHeight(height)
                if (fps > 0) setFrameRate(fps.toFloat())
            }
            .build()

        val ok = try {
            // Non-secure, non-tunneling decoders only.
            MediaCodecUtil.getDecoderInfos(mime, false, false).any { it.isFormatSupported(fmt) }
        } catch (_: Exception) {
            true
        }
        // putIfAbsent keeps the first stored result when two threads race, so every caller gets
        // the same answer for a key.
        return cache.putIfAbsent(key, ok) ?: ok
    }
}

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
