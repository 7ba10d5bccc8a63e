package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.core.player.FrameRateUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal suspend fun CoroutineScope.afrPreflightOkHttpDetection(
    controller: PlayerRuntimeController,
    url: String,
    streamHeaders: Map<String, String>,
    effectiveMimeType: String,
    filename: String,
    preflightToken: Long,
): FrameRateUtils.FrameRateDetection {
    // Read once from the calling scope's context; a null Job makes the stop check true at once.
    val job = coroutineContext[Job]
    // The probe stops once this scope is gone or inactive, or the preflight has been superseded.
    return FrameRateUtils.detectFrameRateWithOkHttpProbe(
        controller.context, url, streamHeaders, effectiveMimeType, filename,
        shouldStop = { job == null || !job.isActive || controller.runAfrPreflightIfEnabledIsStale(preflightToken) },
    )
}
