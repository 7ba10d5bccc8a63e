package com.sysalin.tv.core.debrid

import android.util.Log
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.StreamBehaviorHints
import com.sysalin.tv.domain.model.StreamClientResolve
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Turns a torrent stream into a playable one through the profile's debrid account: the service
 * the addon names (client resolve), else the one the local cache check found it in, else the
 * first account with a key.
 */
@Singleton
class DirectDebridResolver @Inject constructor(
    private val dataStore: DebridSettingsDataStore,
    private val torboxResolver: TorboxDirectDebridResolver,
    private val realDebridResolver: RealDebridDirectDebridResolver,
    private val premiumizeResolver: PremiumizeDirectDebridResolver,
    private val localDebridService: LocalDebridService,
) {
    /**
     * Resolves [source] to a stream with a direct url. An already resolved stream, or one with a
     * url that needs no debrid service, comes back as it is. [season] and [episode] pick the file of a season pack; they are ignored unless
     * [isEpisode].
     */
    suspend fun resolveToPlayableStream(
        source: Stream,
        season: Int?,
        episode: Int?,
        isEpisode: Boolean,
    ): DirectDebridPlayableResult {
        if ((source.debridResolved || !source.needsLocalDebridResolve()) && !source.streamUrl.isNullOrBlank()) {
            return DirectDebridPlayableResult.Success(source)
        }
        if (!source.needsLocalDebridResolve()) return DirectDebridPlayableResult.NotResolvable
        val infoHash = source.effectiveInfoHash ?: return DirectDebridPlayableResult.NotResolvable
        val service = localDebridService.serviceFor(dataStore.settings.first(), source)
            ?: return DirectDebridPlayableResult.NotResolvable

        val resolve = source.clientResolve ?: StreamClientResolve(
            infoHash = infoHash,
            fileIdx = source.fileIdx,
            sources = source.sources,
            filename = source.behaviorHints?.filename,
        )
        val targetSeason = if (isEpisode) season ?: resolve.season else null
        val targetEpisode = if (isEpisode) episode ?: resolve.episode else null
        // A movie ignores the addon's episode hints too.
        val fileResolve = if (isEpisode) resolve else resolve.copy(season = null, episode = null)

        val result = try {
            when (service) {
                DebridService.TORBOX -> torboxResolver.resolve(infoHash, fileResolve, targetSeason, targetEpisode)
                DebridService.REAL_DEBRID -> realDebridResolver.resolve(infoHash, fileResolve, targetSeason, targetEpisode)
                DebridService.PREMIUMIZE -> premiumizeResolver.resolve(infoHash, fileResolve, targetSeason, targetEpisode)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DirectDebridLinkResult.Failure("${service.id}: ${e.message ?: e.javaClass.simpleName}")
        }

        return when (result) {
            is DirectDebridLinkResult.Link -> DirectDebridPlayableResult.Success(
                source.copy(
                    url = result.url,
                    debridResolved = true,
                    behaviorHints = (source.behaviorHints ?: StreamBehaviorHints()).let { hints ->
                        hints.copy(filename = result.filename ?: hints.filename)
                    },
                ),
            )
            is DirectDebridLinkResult.Failure -> {
                Log.w(TAG, "Could not resolve $infoHash: ${result.message}")
                DirectDebridPlayableResult.Failure(result.message)
            }
        }
    }

    private companion object {
        const val TAG = "DirectDebridResolver"
    }
}
