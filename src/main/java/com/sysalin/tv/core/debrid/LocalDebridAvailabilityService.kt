package com.sysalin.tv.core.debrid

import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.StreamDebridCacheState
import com.sysalin.tv.domain.model.StreamDebridCacheStatus
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Marks the torrent streams of fetched results with what the profile's debrid account has cached:
 * first as being checked, then as cached or not.
 */
@Singleton
class LocalDebridAvailabilityService @Inject constructor(
    private val dataStore: DebridSettingsDataStore,
    private val localDebridService: LocalDebridService,
) {
    /**
     * Marks every torrent stream that only the profile's account can resolve, and that has no
     * status yet, as CHECKING. Results come back unchanged when no account can be asked.
     */
    suspend fun markChecking(results: List<AddonStreams>): List<AddonStreams> {
        if (!localDebridService.canCheckCache(dataStore.settings.first())) return results
        return results.map { group ->
            group.mapStreams { stream ->
                if (stream.isUncheckedTorrent()) {
                    stream.copy(debridCacheStatus = StreamDebridCacheStatus(StreamDebridCacheState.CHECKING))
                } else {
                    stream
                }
            }
        }
    }

    /**
     * Asks the account about every CHECKING stream in one call and marks each CACHED (with the
     * provider and cached name) or NOT_CACHED. A check that finds nothing, because it
     * failed or nothing is cached, marks them NOT_CACHED.
     */
    suspend fun annotateCachedAvailability(results: List<AddonStreams>): List<AddonStreams> {
        val hashes = results
            .flatMap { it.streams }
            .filter { it.debridCacheStatus?.state == StreamDebridCacheState.CHECKING }
            .mapNotNull { it.effectiveInfoHash }
            .distinct()
        if (hashes.isEmpty()) return results
        val cached = localDebridService.checkCached(hashes)
        return results.map { group ->
            group.mapStreams { stream ->
                if (stream.debridCacheStatus?.state != StreamDebridCacheState.CHECKING) return@mapStreams stream
                val item = stream.effectiveInfoHash?.let { cached[it] }
                stream.copy(
                    debridCacheStatus = if (item != null) {
                        StreamDebridCacheStatus(
                            state = StreamDebridCacheState.CACHED,
                            provider = item.provider,
                            cachedName = item.name,
                        )
                    } else {
                        StreamDebridCacheStatus(StreamDebridCacheState.NOT_CACHED)
                    },
                )
            }
        }
    }

    private fun Stream.isUncheckedTorrent(): Boolean =
        needsLocalDebridResolve() &&
            (debridCacheStatus == null || debridCacheStatus.state == StreamDebridCacheState.UNKNOWN)

    private inline fun AddonStreams.mapStreams(transform: (Stream) -> Stream): AddonStreams =
        copy(streams = streams.map(transform))
}
