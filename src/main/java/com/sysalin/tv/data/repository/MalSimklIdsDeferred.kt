/*
 * Resolves a MAL ID to linked IDs via Simkl, or null.
 */
package com.sysalin.tv.data.repository

internal suspend fun SkipIntroRepository.malSimklIdsDeferred(malId: String): SimklIdResolver.ResolvedIds? {
    return simklResolver.resolveIds("mal", malId)
}
