package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.WatchProgress
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Local watch progress per profile, kept in two JSON buckets: [RECENT_JSON] holds the latest
 * [RECENT_LIMIT] entries and [ARCHIVE_JSON] the older ones, so everyday writes stay small. Readers
 * get both merged by [mergeWatchProgressBuckets]: deduplicated to one entry per title through
 * ObserveAllProgressCollector, or every episode through ObserveAllRawProgressCollector.
 */
@Singleton
class WatchProgressPreferences @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** One stored state of both buckets; the lists are decoded only when a reader needs them. */
    class ProgressSnapshot(val recentJson: String?, val archiveJson: String?) {
        val recent: List<WatchProgress> by lazy { decodeProgress(recentJson) }
        val archive: List<WatchProgress> by lazy { decodeProgress(archiveJson) }
    }

    // Results of the last merge, keyed by both JSON strings and the profile id; the collectors
    // read and write them.
    @Volatile internal var cachedProgressResult: List<WatchProgress>? = null
    @Volatile internal var cachedProgressJson: String? = null
    @Volatile internal var cachedProgressArchiveJson: String? = null
    @Volatile internal var cachedProfileId: Int? = null
    @Volatile internal var cachedRawProgressResult: List<WatchProgress>? = null
    @Volatile internal var cachedRawProgressJson: String? = null
    @Volatile internal var cachedRawProgressArchiveJson: String? = null
    @Volatile internal var cachedRawProfileId: Int? = null

    /** One entry per title, newest first, for the active profile. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val allProgress: Flow<List<WatchProgress>> =
        profileManager.activeProfileId.transformLatest(ProgressLatestTransform(this))

    /** Every stored entry, newest first, for the active profile. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val allRawProgress: Flow<List<WatchProgress>> =
        profileManager.activeProfileId.transformLatest(RawProgressLatestTransform(this))

    fun observeAllProgress(profileId: Int): Flow<List<WatchProgress>> =
        ObserveAllProgressFlow(snapshots(profileId), this, profileId)

    fun observeAllRawProgress(profileId: Int): Flow<List<WatchProgress>> =
        ObserveAllRawProgressFlow(snapshots(profileId), this, profileId)

    /** The title's latest entry (for a series, its latest episode). */
    fun getProgress(
        contentId: String,
        profileId: Int = profileManager.activeProfileId.value,
    ): Flow<WatchProgress?> =
        observeAllProgress(profileId)
            .map { entries -> entries.firstOrNull { it.contentId == contentId } }
            .distinctUntilChanged()

    fun getEpisodeProgress(contentId: String, season: Int, episode: Int): Flow<WatchProgress?> =
        observeAllRawProgress(profileManager.activeProfileId.value)
            .map { entries ->
                entries.firstOrNull { it.contentId == contentId && it.season == season && it.episode == episode }
            }
            .distinctUntilChanged()

    /** Every episode entry of the series, keyed by (season, episode). */
    fun getAllEpisodeProgress(contentId: String, profileId: Int): Flow<Map<Pair<Int, Int>, WatchProgress>> =
        observeAllRawProgress(profileId)
            .map { entries ->
                entries.mapNotNull { progress ->
                    val season = progress.season ?: return@mapNotNull null
                    val episode = progress.episode ?: return@mapNotNull null
                    if (progress.contentId != contentId) null else (season to episode) to progress
                }.toMap()
            }
            .distinctUntilChanged()

    /**
     * Stores the entry in the recent bucket, replacing the one for the same title or episode in
     * either bucket. Entries beyond [RECENT_LIMIT] move to the archive, oldest first.
     */
    suspend fun saveProgress(progress: WatchProgress, profileId: Int = profileManager.activeProfileId.value) {
        val key = watchProgressKey(progress)
        factory.get(profileId, FEATURE).edit { prefs ->
            val recent = decodeProgress(prefs[RECENT_JSON]).filterNot { watchProgressKey(it) == key }
            val archive = decodeProgress(prefs[ARCHIVE_JSON]).filterNot { watchProgressKey(it) == key }
            val ordered = (listOf(progress) + recent).sortedByDescending { it.lastWatched }
            prefs[RECENT_JSON] = encodeProgress(ordered.take(RECENT_LIMIT))
            prefs[ARCHIVE_JSON] = encodeProgress(ordered.drop(RECENT_LIMIT) + archive)
        }
    }

    /** Removes the title's entries, or only one episode's when season and episode are given. */
    suspend fun removeProgress(
        contentId: String,
        season: Int? = null,
        episode: Int? = null,
        profileId: Int = profileManager.activeProfileId.value,
    ) {
        fun matches(progress: WatchProgress) = progress.contentId == contentId &&
            (season == null || progress.season == season) &&
            (episode == null || progress.episode == episode)
        factory.get(profileId, FEATURE).edit { prefs ->
            prefs[RECENT_JSON] = encodeProgress(decodeProgress(prefs[RECENT_JSON]).filterNot(::matches))
            prefs[ARCHIVE_JSON] = encodeProgress(decodeProgress(prefs[ARCHIVE_JSON]).filterNot(::matches))
        }
    }

    private fun snapshots(profileId: Int): Flow<ProgressSnapshot> =
        factory.get(profileId, FEATURE).data
            .map { prefs -> prefs[RECENT_JSON] to prefs[ARCHIVE_JSON] }
            .distinctUntilChanged()
            .map { (recentJson, archiveJson) -> ProgressSnapshot(recentJson, archiveJson) }

    internal companion object {
        const val FEATURE = "watch_progress"
        const val RECENT_LIMIT = 100
        val RECENT_JSON: Preferences.Key<String> = stringPreferencesKey("recent_json")
        val ARCHIVE_JSON: Preferences.Key<String> = stringPreferencesKey("archive_json")

        private val json = Json { ignoreUnknownKeys = true }

        /** A missing or unreadable bucket is empty. */
        fun decodeProgress(raw: String?): List<WatchProgress> {
            if (raw.isNullOrEmpty()) return emptyList()
            return try {
                json.decodeFromString<List<StoredWatchProgress>>(raw).map { it.toWatchProgress() }
            } catch (e: SerializationException) {
                emptyList()
            } catch (e: IllegalArgumentException) {
                emptyList()
            }
        }

        fun encodeProgress(entries: List<WatchProgress>): String =
            json.encodeToString(entries.map { StoredWatchProgress.from(it) })
    }
}

/** One entry per movie, per episode of a series. */
internal fun watchProgressKey(progress: WatchProgress): String =
    if (progress.season == null && progress.episode == null) {
        progress.contentId
    } else {
        "${progress.contentId}:${progress.season ?: 0}:${progress.episode ?: 0}"
    }

/**
 * Both buckets by [watchProgressKey]. Where an entry is in both, the later watched wins, and the
 * recent one on a tie.
 */
internal fun mergeWatchProgressBuckets(
    recent: List<WatchProgress>,
    archive: List<WatchProgress>,
): Map<String, WatchProgress> {
    val merged = LinkedHashMap<String, WatchProgress>()
    archive.forEach { merged[watchProgressKey(it)] = it }
    recent.forEach { progress ->
        val key = watchProgressKey(progress)
        val existing = merged[key]
        if (existing == null || progress.lastWatched >= existing.lastWatched) merged[key] = progress
    }
    return merged
}

@Serializable
internal data class StoredWatchProgress(
    val contentId: String,
    val contentType: String,
    val name: String = "",
    val poster: String? = null,
    val backdrop: String? = null,
    val logo: String? = null,
    val videoId: String = "",
    val season: Int? = null,
    val episode: Int? = null,
    val episodeTitle: String? = null,
    val position: Long = 0L,
    val duration: Long = 0L,
    val lastWatched: Long = 0L,
    val progressPercent: Float? = null,
    val trackingProviderItemId: String? = null,
) {
    fun toWatchProgress() = WatchProgress(
        contentId = contentId,
        contentType = contentType,
        name = name,
        poster = poster,
        backdrop = backdrop,
        logo = logo,
        videoId = videoId,
        season = season,
        episode = episode,
        episodeTitle = episodeTitle,
        position = position,
        duration = duration,
        lastWatched = lastWatched,
        progressPercent = progressPercent,
        trackingProviderItemId = trackingProviderItemId,
    )

    companion object {
        fun from(progress: WatchProgress) = StoredWatchProgress(
            contentId = progress.contentId,
            contentType = progress.contentType,
            name = progress.name,
            poster = progress.poster,
            backdrop = progress.backdrop,
            logo = progress.logo,
            videoId = progress.videoId,
            season = progress.season,
            episode = progress.episode,
            episodeTitle = progress.episodeTitle,
            position = progress.position,
            duration = progress.duration,
            lastWatched = progress.lastWatched,
            progressPercent = progress.progressPercent,
            trackingProviderItemId = progress.trackingProviderItemId,
        )
    }
}
