/*
 * Resolves metadata for a type and id into a flow of NetworkResult values. Ids that
 * ServerItemRef.parse accepts go to serverMetaFlow. Other ids are answered from addonMetaCache
 * while the entry is unexpired, or by joining a lookup already held in inFlightAddonMeta under the
 * same key. Failing those, it emits Loading and picks candidate addon–type pairs for one shared
 * fetchMetaFromAllAddons job. With no candidates, it tries each addon whose raw types match the
 * requested type, one by one, and caches the first meta it finds.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.R
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.data.mapper.toDomain
import com.sysalin.tv.data.mediaserver.ServerItemRef
import com.sysalin.tv.domain.model.Meta
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * sourceAddonBaseUrl is only passed to the shared lookup; the raw-type path below never reads it.
 */
internal fun MetaRepositoryImpl.metaFromAllAddonsFlow(
    type: String,
    id: String,
    sourceAddonBaseUrl: String?
): Flow<NetworkResult<Meta>> = flow {
    ServerItemRef.parse(id)?.let { ref ->
        emitAll(serverMetaFlow(ref))
        return@flow
    }
    val key = metaLookupCacheKey(type, id)
    addonMetaCache[key]?.let { cached ->
        if (!cached.isExpired()) {
            emit(NetworkResult.Success(cached.meta))
            return@flow
        }
        addonMetaCache.remove(key)
    }
    // A collector that joins a running lookup emits no Loading. A NotFound from that lookup falls
    // through to a new lookup under the same key.
    inFlightAddonMeta[key]?.let { deferred ->
        when (val result = deferred.await()) {
            is MetaRepositoryImpl.MetaLookupResult.Found -> {
                emit(NetworkResult.Success(result.meta))
                return@flow
            }
            MetaRepositoryImpl.MetaLookupResult.SourceSufficient -> {
                // The -9999 code always comes with this message, here and in the shared-lookup
                // branch below.
                emit(NetworkResult.Error("Source addon sufficient", -9999))
                return@flow
            }
            is MetaRepositoryImpl.MetaLookupResult.NotFound -> Unit
        }
    }

    emit(NetworkResult.Loading)

    val installedAddons = installedAddonsOrEmpty()
    // The trimmed type is used for matching and URLs; the id is used as given.
    val requestedType = type.trim()
    val canonicalType = inferCanonicalType(requestedType, id)
    val failures = mutableListOf<MetaRepositoryImpl.MetaAttemptFailure>()
    val attemptedAddonNames = LinkedHashSet<String>()
    val metaAddons = installedAddons.filter { addon ->
        addon.resources.any { it.name == "meta" }
    }
    // The set holds (addon, type) pairs, so a pair added twice counts once. Insertion order is
    // kept and becomes priority order: requested-type matches, then canonical-type matches, then
    // the first meta addon for the id.
    val primaryCandidates = buildSet {
        installedAddons.forEach { addon ->
            if (addon.supportsMetaType(requestedType) && addon.supportsMetaId(id)) {
                add(addon to requestedType)
            }
        }
        // The comparison ignores case, so "Movie" versus "movie" does not add the same addons a
        // second time.
        if (!canonicalType.equals(requestedType, ignoreCase = true)) {
            installedAddons.forEach { addon ->
                if (addon.supportsMetaType(canonicalType) && addon.supportsMetaId(id)) {
                    add(addon to canonicalType)
                }
            }
        }
        // Only the first meta addon accepting the id is added, and nothing is added if
        // supportedCandidateType returns null.
        metaAddons.firstOrNull { addon ->
            addon.supportsMetaId(id)
        }?.let { addon ->
            addon.supportedCandidateType(requestedType, canonicalType)?.let { add(addon to it) }
        }
        // Fall back to addons that accept any id prefix
        if (isEmpty()) {
            installedAddons.forEach { addon ->
                if (addon.supportsMetaType(requestedType) && addon.idPrefixes.isEmpty()) {
                    add(addon to requestedType)
                }
            }
            metaAddons.firstOrNull { addon ->
                addon.idPrefixes.isEmpty()
            }?.let { addon ->
                addon.supportedCandidateType(requestedType, canonicalType)?.let { add(addon to it) }
            }
        }
    }
    if (primaryCandidates.isNotEmpty()) {
        // Share one lookup between concurrent collectors of the same key
        val deferred = inFlightAddonMeta.getOrPut(key) {
            // The job runs in repositoryScope, not in this collector, so cancelling one collector
            // does not cancel the lookup that others share.
            repositoryScope.async {
                fetchMetaFromAllAddons(
                    id = id,
                    sourceAddonBaseUrl = sourceAddonBaseUrl,
                    prioritizedCandidates = LinkedHashSet(primaryCandidates),
                    cacheKey = key
                )
            }
        }

        val result = deferred.await()
        // A lookup that ends before getOrPut stores it clears its entry first: the finished one
        // would else stay shared and answer every later caller (a stale "source addon sufficient").
        inFlightAddonMeta.remove(key, deferred)
        when (result) {
            is MetaRepositoryImpl.MetaLookupResult.Found -> emit(NetworkResult.Success(result.meta))
            MetaRepositoryImpl.MetaLookupResult.SourceSufficient -> {
                emit(NetworkResult.Error("Source addon sufficient", -9999))
            }
            is MetaRepositoryImpl.MetaLookupResult.NotFound -> {
                emit(
                    NetworkResult.Error(
                        message = buildAggregateFailureMessage(
                            type = requestedType,
                            id = id,
                            attemptedAddonNames = result.addons,
                            failures = result.failures
                        ),
                        code = (-9998).takeIf { result.allAttemptsMissing }
                    )
                )
            }
        }
        return@flow
    }

    val rawTypeMatches = installedAddons.filter { addon ->
        addon.rawTypes.any { it.equals(requestedType, ignoreCase = true) } &&
            addon.resources.any { it.name == "meta" }
    }

    // Addons are tried one after another, and the first that returns meta ends the flow.
    rawTypeMatches.forEach { addon ->
        attemptedAddonNames.add(addon.displayName)
        val url = buildMetaUrl(addon.baseUrl, requestedType, id)
        try {
            val response = api.getMeta(url)
            if (response.isSuccessful) {
                val meta = response.body()?.meta
                if (meta != null) {
                    val domainMeta = meta.toDomain(context.getString(R.string.episodes_episode))
                    val cacheControl = response.headers()["Cache-Control"]
                    val maxAge = parseMaxAgeMs(cacheControl)
                    // With maxAge 300000, for example, the entry is served for five minutes from
                    // now.
                    val expiryTime = System.currentTimeMillis() + maxAge
                    val cached = MetaRepositoryImpl.CachedMeta(domainMeta, expiryTime)
                    addonMetaCache[key] = cached
                    // The same entry is also stored under a per-addon key built from this addon's
                    // base URL.
                    metaCache[addonMetaCacheKey(addon.baseUrl, requestedType, id)] = cached
                    emit(NetworkResult.Success(domainMeta))
                    return@flow
                }

                failures.add(
                    buildMissingMetaFailure(addon)
                )
                // A successful response without meta is recorded as a failure, and the next addon
                // is tried.
                return@forEach
            }

            failures.add(
                MetaRepositoryImpl.MetaAttemptFailure(
                    addonName = addon.displayName,
                    kind = if (response.code() == 404) MetaRepositoryImpl.MetaFailureKind.MISSING else MetaRepositoryImpl.MetaFailureKind.REQUEST_FAILED,
                    details = response.message() ?: "HTTP ${response.code()}"
                )
            )
        } catch (e: Exception) {
            // Cancellation is rethrown so it ends the flow instead of being recorded as an addon
            // failure.
            if (e is CancellationException) throw e
            failures.add(
                MetaRepositoryImpl.MetaAttemptFailure(
                    addonName = addon.displayName,
                    kind = MetaRepositoryImpl.MetaFailureKind.REQUEST_FAILED,
                    details = e.message ?: context.getString(R.string.network_error_unknown)
                )
            )
        }
    }

    emit(
        NetworkResult.Error(
            message = if (rawTypeMatches.isEmpty()) {
                context.getString(R.string.error_meta_no_supported_addon, requestedType)
            } else {
                buildAggregateFailureMessage(
                    type = requestedType,
                    id = id,
                    attemptedAddonNames = attemptedAddonNames.toList(),
                    failures = failures
                )
            },
            code = (-9998)
                .takeIf {
                    // Each tried addon leaves exactly one failure, so all() is never vacuously
                    // true here. For example, two 404s give -9998, while one 404 plus one
                    // exception gives a null code.
                    rawTypeMatches.isEmpty() ||
                            failures.all { it.kind == MetaRepositoryImpl.MetaFailureKind.MISSING }
                }
        )
    )
}
