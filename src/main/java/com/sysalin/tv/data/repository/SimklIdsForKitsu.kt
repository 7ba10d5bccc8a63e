/*
 * Delegates to simklResolver.resolveIds with the "kitsu" tag and kitsuId, passing its nullable
 * result through unchanged.
 */
package com.sysalin.tv.data.repository

internal suspend fun SkipIntroRepository.simklIdsForKitsu(kitsuId: String): SimklIdResolver.ResolvedIds? {
    return simklResolver.resolveIds("kitsu", kitsuId)
}
