/*
 * Unions provider ids with pending marks; an id in both appears once.
 */
package com.sysalin.tv.data.repository

internal class WatchedMovieIdsMerge {
    operator fun invoke(
        providerIds: Set<String>,
        pendingIds: Set<String>
    ): Set<String> = providerIds + pendingIds
}
