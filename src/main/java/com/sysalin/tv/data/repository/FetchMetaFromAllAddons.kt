/*
 * Tries each addon/type candidate in priority order to fetch metadata for one id, stopping at the
 * first usable response or at the addon the caller's data came from. Each attempt is recorded, so
 * a miss returns the addons tried, a failure list and a flag saying whether the miss may be
 * cached. A hit is stored in addonMetaCache under the caller's key and in metaCache under a
 * per-addon key.
 */
package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.R
import com.sysalin.tv.data.mapper.toDomain
import com.sysalin.tv.domain.model.Addon
import java.util.concurrent.CancellationException

internal suspend fun MetaRepositoryImpl.fetchMetaFromAllAddons(
    sourceAddonBaseUrl: String?,
    prioritizedCandidates: LinkedHashSet<Pair<Addon, String>>,
    id: String,
    cacheKey: String
): MetaRepositoryImpl.MetaLookupResult {
    try {
        // A linked set keeps first-attempt order and lists an addon once even when it is tried
        // under several types.
        val notFoundAddons = linkedSetOf<String>()
        val failures = mutableListOf<MetaRepositoryImpl.MetaAttemptFailure>()
        // Null when no source URL is given, which turns off the early SourceSufficient exit.
        val sourceAddonKey = sourceAddonBaseUrl?.let { normalizedAddonKey(it) }
        var attempted = 0
        var hadUnexpectedFailure = false

        for ((addon, candidateType) in prioritizedCandidates) {
            // Only candidates ranked ahead of the source addon are queried; reaching it ends the
            // search, so later candidates are never tried.
            if (sourceAddonKey != null && normalizedAddonKey(addon.baseUrl) == sourceAddonKey) {
                Log.d("MetaRepository", "Source addon matched, catalog meta is sufficient addon=${addon.name} type=$candidateType id=$id")
                return MetaRepositoryImpl.MetaLookupResult.SourceSufficient
            }

            val url = buildMetaUrl(addon.baseUrl, candidateType, id)
            Log.d("MetaRepository", "Trying meta addonId=${addon.id} addonName=${addon.name} type=$candidateType id=$id url=$url")
            notFoundAddons += addon.displayName
            attempted += 1
            try {
                val response = api.getMeta(url)
                if (!response.isSuccessful) {
                    // A 404 means the addon lacks this item; any other status counts as a request
                    // failure and blocks caching of the miss.
                    val failureKind = if (response.code() == 404) {
                        MetaRepositoryImpl.MetaFailureKind.MISSING
                    } else {
                        MetaRepositoryImpl.MetaFailureKind.REQUEST_FAILED
                    }
                    failures += MetaRepositoryImpl.MetaAttemptFailure(
                        addonName = addon.displayName,
                        kind = failureKind,
                        details = response.message() ?: "HTTP ${response.code()}"
                    )
                    if (response.code() != 404) {
                        hadUnexpectedFailure = true
                    }
                    continue
                }

                val metaResponse = response.body()
                val meta = metaResponse?.meta
                // A successful response without meta is treated like a 404: it is recorded as
                // missing and does not mark an unexpected failure.
                if (meta == null) {
                    Log.d("MetaRepository", "Meta response was null addonId=${addon.id} type=$candidateType id=$id")
                    failures += buildMissingMetaFailure(addon)
                    continue
                }

                val domainMeta = meta.toDomain(context.getString(R.string.episodes_episode))
                val ttlMs = parseMaxAgeMs(response.headers()["Cache-Control"])
                // Holds the current time plus the max-age, so the value is the instant the entry
                // expires.
                val cachedAtMs = System.currentTimeMillis() + ttlMs
                val cachedMeta = MetaRepositoryImpl.CachedMeta(domainMeta, cachedAtMs)
                addonMetaCache[cacheKey] = cachedMeta
                metaCache[addonMetaCacheKey(addon.baseUrl, candidateType, id)] = cachedMeta
                Log.d("MetaRepository", "Meta fetch success addonId=${addon.id} type=$candidateType id=$id ttl=${ttlMs}ms")
                return MetaRepositoryImpl.MetaLookupResult.Found(domainMeta)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (e: Exception) {
                Log.d("MetaRepository", "Meta fetch failed addonId=${addon.id} type=$candidateType id=$id: ${e.message}")
                failures += MetaRepositoryImpl.MetaAttemptFailure(
                    addonName = addon.displayName,
                    kind = MetaRepositoryImpl.MetaFailureKind.REQUEST_FAILED,
                    details = e.message ?: context.getString(R.string.network_error_unknown)
                )
                hadUnexpectedFailure = true
            }
        }

        // Example: two candidates that both answer 404 give shouldCache true; if one throws on the
        // network call, the flag is false and the miss is not marked cacheable.
        return MetaRepositoryImpl.MetaLookupResult.NotFound(
            addons = notFoundAddons.toList(),
            failures = failures,
            shouldCache = attempted > 0 && attempted == prioritizedCandidates.size && !hadUnexpectedFailure
        )
    } finally {
        // Also runs on the SourceSufficient and Found returns and when the coroutine is cancelled,
        // so the key never stays in inFlightAddonMeta.
        inFlightAddonMeta.remove(cacheKey)
    }
}
