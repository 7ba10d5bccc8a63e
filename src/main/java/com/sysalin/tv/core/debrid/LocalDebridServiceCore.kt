package com.sysalin.tv.core.debrid

import android.util.Log
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.remote.api.PremiumizeApi
import com.sysalin.tv.data.remote.api.TorboxApi
import com.sysalin.tv.domain.model.DebridSettings
import com.sysalin.tv.domain.model.Stream
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * The profile's own debrid accounts ("local" debrid, as against an addon that resolves through
 * its own): which service a stream goes through, and which torrents the account has cached.
 */
@Singleton
class LocalDebridService @Inject constructor(
    private val dataStore: DebridSettingsDataStore,
    private val torboxApi: TorboxApi,
    private val premiumizeApi: PremiumizeApi,
) {
    /**
     * The service [stream] is resolved through: the one the addon names, when the profile has a
     * key for it; else, with debrid switched on, the one whose cache check found it, then the
     * first of TorBox, Real-Debrid and Premiumize that has a key. Null when none can.
     */
    fun serviceFor(settings: DebridSettings, stream: Stream): DebridService? {
        DebridService.fromId(stream.clientResolve?.service)?.let { named ->
            return named.takeIf { it.apiKey(settings).isNotEmpty() }
        }
        if (!settings.enabled) return null
        DebridService.fromId(stream.debridCacheStatus?.provider)
            ?.takeIf { it.apiKey(settings).isNotEmpty() }
            ?.let { return it }
        return DebridService.entries.firstOrNull { it.apiKey(settings).isNotEmpty() }
    }

    /** True when the profile has debrid on and an account whose cache can be asked. */
    fun canCheckCache(settings: DebridSettings): Boolean =
        settings.enabled && (
            DebridService.TORBOX.apiKey(settings).isNotEmpty() ||
                DebridService.PREMIUMIZE.apiKey(settings).isNotEmpty()
            )

    /**
     * The cached torrents among [hashes], keyed by lower-case hash. TorBox is asked when it has a
     * key, else Premiumize (Real-Debrid offers no cache check). A failed check gives an empty map.
     */
    suspend fun checkCached(hashes: List<String>): Map<String, LocalDebridCachedItem> {
        val requested = hashes.map { it.lowercase() }.distinct()
        if (requested.isEmpty()) return emptyMap()
        val settings = dataStore.settings.first()
        if (!canCheckCache(settings)) return emptyMap()
        return try {
            val torboxKey = DebridService.TORBOX.apiKey(settings)
            if (torboxKey.isNotEmpty()) {
                val cached = checkTorbox(torboxKey, requested).orEmpty()
                resolveTorboxAliasMatches(cached, requested) { hash -> checkTorbox(torboxKey, listOf(hash)) }
            } else {
                checkPremiumize(DebridService.PREMIUMIZE.apiKey(settings), requested)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Cache check failed: ${e.message}")
            emptyMap()
        }
    }

    private suspend fun checkTorbox(apiKey: String, hashes: List<String>): Map<String, LocalDebridCachedItem>? {
        val response = torboxApi.checkCached("Bearer $apiKey", hashes.joinToString(","))
        if (!response.isSuccessful) {
            Log.w(TAG, "TorBox cache check: HTTP ${response.code()}")
            return null
        }
        return response.body()?.data.orEmpty().entries.associate { (key, item) ->
            (item.hash ?: key).lowercase() to LocalDebridCachedItem(
                provider = DebridService.TORBOX.id,
                name = item.name,
            )
        }
    }

    private suspend fun checkPremiumize(apiKey: String, hashes: List<String>): Map<String, LocalDebridCachedItem> {
        val response = premiumizeApi.checkCache(apiKey, hashes)
        val body = response.body()
        if (!response.isSuccessful || body == null || body.status == "error") {
            Log.w(TAG, "Premiumize cache check: HTTP ${response.code()} ${body?.message.orEmpty()}")
            return emptyMap()
        }
        return buildMap {
            hashes.forEachIndexed { index, hash ->
                if (body.response?.getOrNull(index) == true) {
                    put(
                        hash,
                        LocalDebridCachedItem(
                            provider = DebridService.PREMIUMIZE.id,
                            name = body.filename?.getOrNull(index),
                        ),
                    )
                }
            }
        }
    }

    private companion object {
        const val TAG = "LocalDebridService"
    }
}
