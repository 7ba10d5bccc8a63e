/*
 * Pairs the profile id with pending marks also present in reportedIds.
 */
package com.sysalin.tv.data.repository

internal class PendingMarksReporter {
    operator fun invoke(
        profileId: Int,
        reportedIds: Set<String>,
        pendingIds: Set<String>
    ): Pair<Int, Set<String>> = profileId to (pendingIds intersect reportedIds)
}
