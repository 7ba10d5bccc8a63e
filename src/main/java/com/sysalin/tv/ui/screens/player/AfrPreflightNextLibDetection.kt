/*
 * Runs the NextLib frame-rate detection from FrameRateUtils on a stream, passing the controller's
 * context along with the headers, MIME type and filename unchanged.
 */
package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.core.player.FrameRateUtils

internal suspend fun PlayerRuntimeController.afrPreflightNextLibDetection(
    url: String,
    streamHeaders: Map<String, String>,
    effectiveMimeType: String,
    filename: String,
): FrameRateUtils.FrameRateDetection {
    return FrameRateUtils.detectFrameRateFromNextLib(
        context, url, streamHeaders, effectiveMimeType, filename
    )
}
