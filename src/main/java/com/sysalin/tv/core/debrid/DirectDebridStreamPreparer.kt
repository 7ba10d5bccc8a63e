package com.sysalin.tv.core.debrid

import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.domain.model.Stream
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/** Prepares debrid streams for playback through [resolver]. */
@Singleton
class DirectDebridStreamPreparer @Inject constructor(
    private val dataStore: DebridSettingsDataStore,
    private val resolver: DirectDebridResolver,
) {
    /** Links resolved in this run, by torrent, file and episode. */
    private val prepared = ConcurrentHashMap<String, Stream>()

    /**
     * Resolves the first of [streams] that the addon hands over for debrid ahead of playback, so
     * that picking it plays at once; only with debrid on.
     */
    suspend fun prepare(streams: List<Stream>, season: Int?, episode: Int?, isEpisode: Boolean) {
        if (!dataStore.settings.first().enabled) return
        streams.firstOrNull { it.isDirectDebrid && it.needsLocalDebridResolve() }
            ?.let { resolve(it, season, episode, isEpisode) }
    }

    /** [stream] ready to play: the link prepared for it, else resolved now (see [DirectDebridResolver]). */
    suspend fun resolve(stream: Stream, season: Int?, episode: Int?, isEpisode: Boolean): DirectDebridPlayableResult {
        val key = "${stream.effectiveInfoHash}:${stream.effectiveFileIdx}:$season:$episode"
        prepared[key]?.let { return DirectDebridPlayableResult.Success(it) }
        return resolver.resolveToPlayableStream(stream, season, episode, isEpisode).also {
            if (it is DirectDebridPlayableResult.Success && stream.effectiveInfoHash != null) prepared[key] = it.stream
        }
    }
}
