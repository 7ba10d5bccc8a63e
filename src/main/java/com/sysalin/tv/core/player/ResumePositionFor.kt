/*
 * Returns the resume position that getResumePosition finds for the given metadata.
 */
package com.sysalin.tv.core.player

internal suspend fun ExternalPlaybackTracker.resumePositionFor(metadata: ExternalPlaybackMetadata): Long? =
    getResumePosition(metadata)
