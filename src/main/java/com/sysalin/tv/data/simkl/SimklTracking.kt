/*
 * SimklTrackingScrobbler posts a scrobble to "/scrobble/<action>", decodes the reply and passes it
 * to SimklSyncRepository.applyScrobbleResult. It returns without a request when signed out, when
 * the media has no ids or non-finite progress, or when a show has no episode. It also returns
 * without updating anything when the reply does not decode or names no media.
 * SimklTrackingProvider advertises every TrackingCapability and reports signed in only while the
 * auth state's profile equals the active profile. That value is recomputed only when the auth
 * state emits, so a change of active profile alone does not update it.
 */
package com.sysalin.tv.data.simkl

import android.util.Log
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingCapability
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingProvider
import com.sysalin.tv.core.tracking.TrackingProviderDescriptor
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import com.sysalin.tv.core.tracking.TrackingScrobbleEvent
import com.sysalin.tv.core.tracking.TrackingScrobbler
import com.sysalin.tv.core.tracking.scrobbleDiagnosticSummary
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** Scrobbles to Simkl for the signed-in active profile and applies the answer to the snapshot. */
@Singleton
class SimklTrackingScrobbler @Inject constructor(
    private val authStorage: SimklAuthStorage,
    private val syncRepository: SimklSyncRepository,
    private val apiClient: SimklApiClient,
) : TrackingScrobbler {
    override val providerId: TrackingProviderId = TrackingProviderId.SIMKL

    override suspend fun scrobble(action: TrackingScrobbleAction, event: TrackingScrobbleEvent) {
        if (!authStorage.state.value.isAuthenticated) return
        val media = event.media
        // coerceIn leaves NaN unchanged, so non-finite progress is dropped here rather than sent.
        if (media.ids.isEmpty || !event.progressPercent.isFinite()) return
        if (media.kind == TrackingMediaKind.SHOW && media.episode == null) return
        val body = buildJsonObject {
            // Out-of-range progress is clamped before sending: 104.5 goes out as 100.0 and -3.0 as
            // 0.0.
            put("progress", event.progressPercent.coerceIn(0.0, 100.0))
            if (media.kind == TrackingMediaKind.MOVIE) {
                putJsonObject("movie") { putSimklIds(media.ids) }
            } else {
                putJsonObject("show") { putSimklIds(media.ids) }
                putJsonObject("episode") {
                    put("season", media.episode?.season ?: 1)
                    put("number", media.episode?.number)
                }
            }
        }
        Log.d(TAG, "simkl scrobble action=${action.wireValue} ${scrobbleDiagnosticSummary(event)}")
        val response = apiClient.execute(SimklApiRequest(SimklHttpMethod.POST, "/scrobble/${action.wireValue}", body.toString()))
        // Any body that fails to decode ends the call quietly, without touching the snapshot.
        val reply = runCatching { SimklApiSyncRemote.json.decodeFromString<ScrobbleReplyDto>(response.body) }.getOrNull() ?: return
        // When the reply carries several media objects, movie wins over show, and show wins over
        // anime.
        val resultMedia = reply.movie ?: reply.show ?: reply.anime ?: return
        // A missing reply action falls back to the action that was sent. A missing reply progress
        // falls back to the event's unclamped progress. A missing reply episode falls back to the
        // locally known season and number, without the TVDB numbering or title.
        syncRepository.applyScrobbleResult(
            SimklScrobbleResult(
                id = reply.id,
                action = reply.action ?: action.wireValue,
                progress = reply.progress ?: event.progressPercent,
                media = resultMedia,
                mediaType = when {
                    // This order differs from the one used to pick the media above. A reply with
                    // both show and anime keeps the show as media but gets MEDIA_TYPE_ANIME.
                    reply.movie != null -> SimklLibraryEntry.MEDIA_TYPE_MOVIES
                    reply.anime != null -> SimklLibraryEntry.MEDIA_TYPE_ANIME
                    else -> SimklLibraryEntry.MEDIA_TYPE_SHOWS
                },
                episode = reply.episode?.let { SimklPlaybackEpisode(it.season, it.number, it.tvdbSeason, it.tvdbNumber, it.title) }
                    ?: media.episode?.let { SimklPlaybackEpisode(it.season, it.number) },
            ),
        )
    }

    /**
     * Every field defaults to null, so a reply that lacks any of these keys still decodes.
     */
    @Serializable
    private class ScrobbleReplyDto(
        val id: Long? = null,
        val action: String? = null,
        val progress: Double? = null,
        val movie: SimklMedia? = null,
        val show: SimklMedia? = null,
        val anime: SimklMedia? = null,
        val episode: EpisodeDto? = null,
    )

    /**
     * The TVDB numbers arrive under snake_case keys, which SerialName maps onto these properties.
     */
    @Serializable
    private class EpisodeDto(
        val season: Int? = null,
        val number: Int? = null,
        @kotlinx.serialization.SerialName("tvdb_season") val tvdbSeason: Int? = null,
        @kotlinx.serialization.SerialName("tvdb_number") val tvdbNumber: Int? = null,
        val title: String? = null,
    )

    private companion object {
        const val TAG = "SimklScrobbleDiag"
    }
}

/** Simkl as a tracking service: signed in while the active profile has a token. */
@Singleton
class SimklTrackingProvider @Inject constructor(
    authStorage: SimklAuthStorage,
    profileManager: ProfileManager,
    override val scrobbler: SimklTrackingScrobbler,
) : TrackingProvider {
    /**
     * The capabilities are taken from TrackingCapability.entries, so any capability added there is
     * claimed for Simkl too.
     */
    override val descriptor = TrackingProviderDescriptor(
        id = TrackingProviderId.SIMKL,
        displayName = "Simkl",
        capabilities = TrackingCapability.entries.toSet(),
    )

    /** The token belongs to the profile the auth storage follows, which must be the active one. */
    override val isAuthenticated: StateFlow<Boolean> = authStorage.state
        .map { it.isAuthenticated && it.profileId == profileManager.activeProfileId.value }
        .stateIn(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            SharingStarted.Eagerly,
            authStorage.state.value.let { it.isAuthenticated && it.profileId == profileManager.activeProfileId.value },
        )
}
