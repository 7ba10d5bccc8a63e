/*
 * Computes one profile's watched movie ids; a profile missing from either map contributes nothing.
 */
package com.sysalin.tv.data.repository

internal class WatchedMovieIdsCombiner {
    operator fun invoke(
        providerIds: Set<String>,
        profileId: Int,
        pendingMarks: Map<Int, Set<String>>,
        reportedIds: Map<Int, Set<String>>
    ): Set<String> {
        val pending = pendingMarks[profileId] ?: emptySet()
        val reported = reportedIds[profileId] ?: emptySet()
        // Reported ids are subtracted last, so {a} + {b,c} - {c} gives {a,b}.
        return providerIds + pending - reported
    }
}
