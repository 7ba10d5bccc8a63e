/*
 * Chooses the saved watch progress a stream should resume from, or null to play from the start.
 */
package com.sysalin.tv.ui.screens.stream

import com.sysalin.tv.domain.model.WatchProgress

internal fun streamResumeProgress(
    progress: WatchProgress?,
    startFromBeginning: Boolean
): WatchProgress? {
    if (progress == null || startFromBeginning || progress.isCompleted()) {
        return null
    }

    // Progress with zero position and zero percentage leaves nothing to resume.
    return progress.takeIf {
        it.position > 0L || it.progressPercentage > 0f
    }
}
