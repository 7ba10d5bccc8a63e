/*
 * Runs the extractor-based frame-rate detection from FrameRateUtils on a stream URL, using the
 * controller's context and the given probe headers.
 */
package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.core.player.FrameRateUtils

internal suspend fun PlayerRuntimeController.afrPreflightExtractorDetection(
    url: String,
    probeHeaders: Map<String, String>,
): FrameRateUtils.FrameRateDetection {
    return FrameRateUtils.detectFrameRateFromExtractor(context, url, probeHeaders)
}
