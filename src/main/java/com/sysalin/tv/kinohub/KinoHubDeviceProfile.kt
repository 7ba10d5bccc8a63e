/*
 * Detects the TV's panel height, HDR formats and hardware video decoders once and keeps the result
 * in a volatile cache. get runs detection on first use and falls back to the permissive profile
 * when detection throws. It caches either outcome, so detection is not retried. current never
 * detects and returns the permissive profile until get has run.
 */
package com.sysalin.tv.kinohub

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import android.view.Display
import android.view.WindowManager

object KinoHubDeviceProfile {
    @Volatile private var cached: KinoHubDevice? = null

    fun get(context: Context): KinoHubDevice {
        cached?.let { return it }
        val detected = runCatching { detect(context) }.onFailure {
            Log.w("KhDevice", "профиль не прочитан: $it")
        }.getOrDefault(KinoHubDevice.PERMISSIVE)
        cached = detected
        Log.i("KhDevice", "профиль ТВ: $detected")
        return detected
    }

    fun current(): KinoHubDevice = cached ?: KinoHubDevice.PERMISSIVE

    private fun detect(context: Context): KinoHubDevice {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val mode = display.mode
        // Takes the larger of the physical height and the 16:9 height of the width, so 1920x800
        // gives max(800, 1080) = 1080.
        val panelLines = maxOf(mode.physicalHeight, mode.physicalWidth * 9 / 16)

        // Null capabilities give an empty set, and HDR types not listed below are dropped.
        val hdr = display.hdrCapabilities?.supportedHdrTypes
            ?.asList()?.mapNotNull { t ->
                when (t) {
                    Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION -> "Dolby Vision"
                    Display.HdrCapabilities.HDR_TYPE_HDR10 -> "HDR10"
                    Display.HdrCapabilities.HDR_TYPE_HLG -> "HLG"
                    Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS -> "HDR10+"
                    else -> null
                }
            }?.toSet() ?: emptySet()

        val codecs = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .filter { !it.isEncoder && it.isHardware() }

        // A codec counts only if it lists the MIME type, ignoring case, and passes the capability
        // check; an exception counts as no.
        fun has(mime: String, check: (MediaCodecInfo.CodecCapabilities) -> Boolean = { true }): Boolean =
            codecs.any { ci ->
                ci.supportedTypes.any { it.equals(mime, ignoreCase = true) } && runCatching {
                    check(ci.getCapabilitiesForType(mime))
                }.getOrDefault(false)
            }

        // The Main10 profile and 3840x2160 size support must both come from the same codec.
        val hevcUhd = has(MediaFormat.MIMETYPE_VIDEO_HEVC) { caps ->
            caps.profileLevels.any {
                (it.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10 ||
                 it.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10) &&
                    caps.videoCapabilities?.isSizeSupported(3840, 2160) == true
            }
        }

        return KinoHubDevice(
            panelLines = panelLines,
            hdr = hdr,
            hevc10UHD = hevcUhd,
            av1 = has(MediaFormat.MIMETYPE_VIDEO_AV1),
            dolbyVision = has(MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION),
        )
    }

    /**
     * Before API 29, software decoders are recognised by their name prefixes.
     */
    private fun MediaCodecInfo.isHardware(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) isHardwareAccelerated
        else !name.startsWith("OMX.google.") && !name.startsWith("c2.android.")
}
