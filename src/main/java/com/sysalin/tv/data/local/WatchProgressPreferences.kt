package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.WatchProgress
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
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

    private val activeData: Flow<Preferences> = factory.activeProfileData(profileManager, FEATURE)

    /** Reads the active profile's file once, so that a reader before any screen finds it loaded. */
    suspend fun initialize() {
        activeData.first()
    }

    /** The keys ([com.sysalin.tv.ui.screens.home.continueWatchingDismissKey]) of Next Up cards hidden on Home. */
    @get:JvmName("nextUpDismissedKeysFlow")
    val nextUpDismissedKeys: Flow<Set<String>> = activeData.valueOf(NEXT_UP_DISMISSED_KEYS, emptySet())

    fun getNextUpDismissedKeys(): Flow<Set<String>> = nextUpDismissedKeys

    suspend fun addNextUpDismissedKey(key: String) {
        factory.editActiveProfile(profileManager, FEATURE) {
            it[NEXT_UP_DISMISSED_KEYS] = it[NEXT_UP_DISMISSED_KEYS].orEmpty() + key
        }
    }

    /** Next Up offers episodes that have not aired yet too. */
    val showUnairedNextUp: Flow<Boolean> = activeData.valueOf(SHOW_UNAIRED_NEXT_UP, true)

    /** Next Up cards show the episode's still rather than the show's backdrop. */
    val nextUpUseEpisodeThumbnails: Flow<Boolean> = activeData.valueOf(NEXT_UP_USE_EPISODE_THUMBNAILS, true)

    /** Continue Watching cards show the episode's still rather than the show's backdrop. */
    val continueWatchingUseEpisodeThumbnails: Flow<Boolean> = activeData.valueOf(CONTINUE_WATCHING_USE_EPISODE_THUMBNAILS, true)

    /** The Continue Watching cards Home last showed, kept for the TV home channel. */
    fun getCachedContinueWatching(): Flow<List<CachedInProgressItem>> =
        activeData.map { prefs -> decodeCached(prefs[CACHED_CONTINUE_WATCHING], ListSerializer(CachedInProgressItem.serializer())) }

    /** The Next Up cards Home last showed, kept for the TV home channel. */
    fun getCachedNextUp(): Flow<List<CachedNextUpItem>> =
        activeData.map { prefs -> decodeCached(prefs[CACHED_NEXT_UP], ListSerializer(CachedNextUpItem.serializer())) }

    suspend fun cacheContinueWatching(inProgress: List<CachedInProgressItem>, nextUp: List<CachedNextUpItem>) {
        factory.editActiveProfile(profileManager, FEATURE) {
            it[CACHED_CONTINUE_WATCHING] = json.encodeToString(ListSerializer(CachedInProgressItem.serializer()), inProgress)
            it[CACHED_NEXT_UP] = json.encodeToString(ListSerializer(CachedNextUpItem.serializer()), nextUp)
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
        val NEXT_UP_DISMISSED_KEYS: Preferences.Key<Set<String>> = stringSetPreferencesKey("next_up_dismissed_keys")
        val SHOW_UNAIRED_NEXT_UP: Preferences.Key<Boolean> = booleanPreferencesKey("show_unaired_next_up")
        val NEXT_UP_USE_EPISODE_THUMBNAILS: Preferences.Key<Boolean> = booleanPreferencesKey("next_up_use_episode_thumbnails")
        val CONTINUE_WATCHING_USE_EPISODE_THUMBNAILS: Preferences.Key<Boolean> =
            booleanPreferencesKey("continue_watching_use_episode_thumbnails")
        val CACHED_CONTINUE_WATCHING: Preferences.Key<String> = stringPreferencesKey("cached_continue_watching")
        val CACHED_NEXT_UP: Preferences.Key<String> = stringPreferencesKey("cached_next_up")

        private val json = Json { ignoreUnknownKeys = true }

        /** A missing or unreadable cache is empty. */
        fun <T> decodeCached(raw: String?, serializer: KSerializer<List<T>>): List<T> =
            raw?.let { runCatching { json.decodeFromString(serializer, it) }.getOrNull() }.orEmpty()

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
