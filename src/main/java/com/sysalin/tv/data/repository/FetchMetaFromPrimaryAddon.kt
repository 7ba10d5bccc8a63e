/*
 * Fetches metadata from one addon URL, maps it to the domain model and caches it in
 * primaryAddonMetaCache under the caller's key and in metaCache under a per-addon key. A
 * non-success status, an empty body or missing meta, and any exception other than cancellation all
 * yield null. The caller's key is cleared from inFlightPrimaryMeta on every exit.
 */
package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.R
import com.sysalin.tv.data.mapper.toDomain
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.Meta
import java.util.concurrent.CancellationException

internal suspend fun MetaRepositoryImpl.fetchMetaFromPrimaryAddon(
    url: String,
    cacheKey: String,
    addon: Addon,
    candidateType: String,
    id: String
): Meta? {
    return try {
        val response = api.getMeta(url)
        if (response.isSuccessful) {
            response.body()?.meta?.let { meta ->
                val domainMeta = meta.toDomain(context.getString(R.string.episodes_episode))
                val ttlMs = parseMaxAgeMs(response.headers()["Cache-Control"])
                // The expiry instant: current time plus the Cache-Control max-age.
                val cachedAtMs = System.currentTimeMillis() + ttlMs
                val cachedMeta = MetaRepositoryImpl.CachedMeta(domainMeta, cachedAtMs)
                primaryAddonMetaCache[cacheKey] = cachedMeta
                metaCache[addonMetaCacheKey(addon.baseUrl, candidateType, id)] = cachedMeta
                domainMeta
            }
        } else {
            null
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("MetaRepository", "Primary meta fetch failed for $url: ${e.message}")
        null
    } finally {
        inFlightPrimaryMeta.remove(cacheKey)
    }
}
