/*
 * Turns a comma-separated constant into sponsors; getSponsors wraps parsing in runCatching so
 * exceptions become Result.failure.
 */
package com.sysalin.tv.data.repository

import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SponsorsRepository @Inject constructor() {

    suspend fun getSponsors(): Result<List<DevelopmentSponsor>> = runCatching {
        parseSponsorNames(DEVELOPMENT_SPONSORS)
    }

    internal fun parseSponsorNames(rawNames: String): List<DevelopmentSponsor> {
        return rawNames.split(",").mapIndexedNotNull { index, entry ->
            val displayName = entry.trim()
            // A blank entry, as in "a,,b", still uses up an index, so ids stay unique.
            if (displayName.isBlank()) return@mapIndexedNotNull null

            // Contributions fall with position, so the first entry scores highest: index 0 gives
            // Int.MAX_VALUE, index 2 gives Int.MAX_VALUE - 2.
            DevelopmentSponsor(
                id = "${displayName.lowercase(Locale.ROOT)}|$index",
                displayName = displayName,
                avatarUrl = null,
                profileUrl = "",
                contributions = Int.MAX_VALUE - index
            )
        }
    }

    private companion object {
        private const val DEVELOPMENT_SPONSORS = "example_sponsor."
    }
}
