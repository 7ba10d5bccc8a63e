/*
 * Reconciles a map of cached items against the requested hashes. If some cached key was not
 * requested, a single requested hash takes the first cached item. Otherwise each requested hash
 * missing from the map is fetched concurrently and merged in.
 */
package com.sysalin.tv.core.debrid

import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Cached keys that don't match any requested hash are treated as aliases of the requested hashes.
suspend fun resolveTorboxAliasMatches(
    cached: Map<String, LocalDebridCachedItem>,
    requestedHashes: List<String>,
    fetchCached: suspend (String) -> Map<String, LocalDebridCachedItem>? = { null },
): Map<String, LocalDebridCachedItem> {
    val normalizedRequested = requestedHashes
    // An empty map also returns here, so later steps see at least one entry.
    if (cached.keys.all { it in normalizedRequested }) return cached
    if (normalizedRequested.size == 1) {
        val hash = normalizedRequested.single()
        // Example: requested [a] and cached {b: x} gives {a: x}.
        return cached.values.firstOrNull()?.let { mapOf(hash to it) } ?: cached
    }
    val results = coroutineScope {
        normalizedRequested
            .filter { it !in cached }
            .map { hash ->
                async {
                    hash to try {
                        fetchCached(hash)?.values?.firstOrNull()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        null
                    }
                }
            }
            .awaitAll()
    }
    return cached.toMutableMap().also { merged ->
        results.forEach { (hash, item) ->
            item?.let { merged[hash] = it }
        }
    }
}
