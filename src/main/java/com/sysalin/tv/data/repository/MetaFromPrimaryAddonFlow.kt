/*
 * Resolves a Meta for an id and type as a flow of NetworkResult. Ids that parse as server item
 * refs go to serverMetaFlow. Otherwise an unexpired entry in primaryAddonMetaCache is emitted
 * alone. If there is none, Loading is emitted, one primary addon candidate is chosen and a fetch
 * shared through inFlightPrimaryMeta is awaited. A null result becomes an aggregate error naming
 * that addon.
 */
package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.R
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.data.mediaserver.ServerItemRef
import com.sysalin.tv.domain.model.Meta
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

internal fun MetaRepositoryImpl.metaFromPrimaryAddonFlow(id: String, type: String): Flow<NetworkResult<Meta>> = flow {
    ServerItemRef.parse(id)?.let { serverRef ->
        emitAll(serverMetaFlow(serverRef))
        return@flow
    }
    val lookupKey = metaLookupCacheKey(type, id)
    // An expired entry is removed, and the lookup then falls through to a network fetch.
    primaryAddonMetaCache[lookupKey]?.let { cached ->
        if (!cached.isExpired()) {
            emit(NetworkResult.Success(cached.meta))
            return@flow
        } else {
            primaryAddonMetaCache.remove(lookupKey)
        }
    }

    emit(NetworkResult.Loading)
    val addons = installedAddonsOrEmpty()
    val normalizedType = type.trim()
    val canonicalType = inferCanonicalType(normalizedType, id)
    val primaryCandidate = selectPrimaryMetaCandidate(addons, normalizedType, canonicalType)

    // No installed addon supports this type, so an error naming the trimmed type is emitted
    // without a request.
    if (primaryCandidate == null) {
        val addonErrorMessage = context.getString(R.string.error_meta_no_supported_addon, normalizedType)
        emit(NetworkResult.Error(message = addonErrorMessage))
        return@flow
    }

    val (primaryAddon, primaryApiType) = primaryCandidate
    val primaryUrl = buildMetaUrl(primaryAddon.baseUrl, primaryApiType, id)

    Log.d(
        "MetaRepository",
        "Trying primary meta addonId=${primaryAddon.id} addonName=${primaryAddon.name} " +
            "type=$primaryApiType id=$id url=$primaryUrl"
    )

    // Share a single in-flight request per lookup key; whichever deferred lands in the map first wins.
    val inFlight = inFlightPrimaryMeta[lookupKey]
    // The deferred is created lazily, so one that loses the putIfAbsent race is cancelled before
    // it sends any request.
    val deferred = inFlight ?: repositoryScope.async(start = CoroutineStart.LAZY) {
        fetchMetaFromPrimaryAddon(
            url = primaryUrl,
            cacheKey = lookupKey,
            addon = primaryAddon,
            candidateType = primaryApiType,
            id = id
        )
    }.let { newDeferred ->
        val existing = inFlightPrimaryMeta.putIfAbsent(lookupKey, newDeferred)
        // Another collector registered first, so this collector awaits that caller's deferred.
        if (existing != null) {
            newDeferred.cancel()
            existing
        } else {
            newDeferred.start()
            newDeferred
        }
    }

    val parsedMeta = deferred.await()

    // A null from the fetch means the primary addon gave no usable meta. That result is reported
    // as a single-addon failure.
    if (parsedMeta != null) {
        emit(NetworkResult.Success(parsedMeta))
        return@flow
    }

    val failure = buildMissingMetaFailure(primaryAddon)

    val aggregateMessage = buildAggregateFailureMessage(
        type = normalizedType,
        id = id,
        attemptedAddonNames = listOf(primaryAddon.displayName),
        failures = listOf(failure)
    )
    emit(NetworkResult.Error(message = aggregateMessage))
}
