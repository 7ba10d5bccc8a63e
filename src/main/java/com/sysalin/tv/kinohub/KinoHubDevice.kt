/*
 * Describes what the TV panel and its hardware decoders can show and decode. PERMISSIVE claims
 * every capability, 2160 lines and four HDR formats, for use as a fallback.
 */
package com.sysalin.tv.kinohub

data class KinoHubDevice(
    val panelLines: Int,
    val hdr: Set<String>,
    val hevc10UHD: Boolean,
    val av1: Boolean,
    val dolbyVision: Boolean,
) {
    companion object {
        val PERMISSIVE = KinoHubDevice(
            panelLines = 2160,
            hdr = setOf("Dolby Vision", "HDR10", "HDR10+", "HLG"),
            hevc10UHD = true,
            av1 = true,
            dolbyVision = true,
        )
    }
}
