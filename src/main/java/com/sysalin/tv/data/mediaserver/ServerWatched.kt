package com.sysalin.tv.data.mediaserver

import android.content.Context
import android.util.Log
import com.sysalin.tv.core.tracking.parseTrackingExternalIds
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

/** Carries watched marks made in the app over to the media servers that hold the title. */
@Singleton
class ServerWatched @Inject constructor(
    @Suppress("UNUSED_PARAMETER") @ApplicationContext context: Context,
    private val repository: ServerRepository,
    private val matcher: ServerMatcher,
    @Suppress("UNUSED_PARAMETER") catalog: ServerCatalog,
) {
    /**
     * Marks the title (or its episode) played or unplayed: a server item directly, any other id
     * on every server that holds it. A server that fails is logged and skipped.
     */
    suspend fun setWatched(contentId: String, type: String, season: Int?, episode: Int?, watched: Boolean) {
        val direct = ServerItemRef.parse(contentId)
        val refs = direct?.let { listOf(it) } ?: run {
            val kind = ServerMediaKind.fromContentType(type) ?: return
            matcher.match(MatchRequest(kind, contentId, parseTrackingExternalIds(contentId), season, episode))
        }
        refs.forEach { ref ->
            try {
                // A server series' own id with season and episode: its episode is the item marked.
                val itemId = if (direct != null && season != null && episode != null) {
                    repository.call(ref.connectionId, MatchEpisodeLambda(ref.itemId, season, episode))?.itemId ?: return@forEach
                } else {
                    ref.itemId
                }
                repository.call(ref.connectionId) { provider, session -> provider.setPlayed(session, itemId, watched) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Could not mark ${ref.itemId} on ${ref.connectionId}", e)
            }
        }
    }

    private companion object {
        const val TAG = "ServerWatched"
    }
}
