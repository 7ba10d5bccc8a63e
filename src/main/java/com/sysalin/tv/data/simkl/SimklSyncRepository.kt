/*
 * Keeps the active profile's Simkl snapshot in two StateFlows, the raw state and the derived
 * projection, and persists it per profile through SimklSyncStorage. Every read-modify-write runs
 * under snapshotMutex. loadLocked reads the stored snapshot once per profile, applying a
 * separately stored playback override only when its storageRevision matches. refresh runs the
 * engine and saves the whole snapshot. applyScrobbleResult edits the snapshot locally and saves
 * only the playback part when the entries are unchanged. An auth watcher clears everything when
 * the profile changes or signs out.
 */
package com.sysalin.tv.data.simkl

import android.util.Log
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingRefreshIntent
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/** The active profile's snapshot, whether it has been loaded, and the last sync failure. */
data class SimklSyncState(
    val snapshot: SimklSyncSnapshot = SimklSyncSnapshot(),
    val hasLoaded: Boolean = false,
    val errorMessage: String? = null,
    val isSyncing: Boolean = false,
)

/**
 * The active profile's Simkl library and playback: loaded from storage, synced by [refresh],
 * changed locally by scrobbles and removals. All changes go through [snapshotMutex].
 */
@Singleton
class SimklSyncRepository @Inject constructor(
    private val engine: SimklSyncEngine,
    internal val storage: SimklSyncStorage,
    private val authRepository: SimklAuthRepository,
    private val authStorage: SimklAuthStorage,
    internal val profileManager: ProfileManager,
) {
    /**
     * A kotlinx Mutex is not reentrant. That is why ensureLoaded, which locks it, is called before
     * withLock rather than inside it.
     */
    internal val snapshotMutex = Mutex()
    /**
     * These are internal so that the block classes, which receive this repository, can update them
     * directly.
     */
    internal val _state = MutableStateFlow(SimklSyncState())
    internal val _projection = MutableStateFlow(SimklSnapshotProjection.empty)
    val state: StateFlow<SimklSyncState> = _state.asStateFlow()
    val projection: StateFlow<SimklSnapshotProjection> = _projection.asStateFlow()

    /**
     * Records which profile the state holds. null forces the next loadLocked to read from storage.
     */
    private var loadedProfileId: Int? = null

    @Volatile
    private var entryIndex: SimklEntryIndex? = null

    init {
        // This scope is never cancelled and lives as long as the singleton.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            authStorage.state.map { it.profileId to it.isAuthenticated }.distinctUntilChanged().collect { (profileId, signedIn) ->
                snapshotMutex.withLock {
                    // The state is cleared when auth moves to a profile other than the loaded one,
                    // or on sign-out. The next ensureLoaded then reloads it from storage.
                    if (loadedProfileId != profileId || !signedIn) {
                        loadedProfileId = null
                        entryIndex = null
                        _state.value = SimklSyncState()
                        _projection.value = SimklSnapshotProjection.empty
                    }
                }
            }
        }
    }

    suspend fun ensureLoaded() {
        snapshotMutex.withLock { loadLocked(activeProfileId()) }
    }

    /**
     * Syncs with Simkl while the profile is signed in; an AUTOMATIC refresh within
     * [AUTOMATIC_INTERVAL_MS] of the last sync is skipped. A revoked token signs the profile out.
     * Failures end up in [state], not thrown.
     */
    suspend fun refresh(intent: TrackingRefreshIntent) {
        // While signed out, no network call is made; only the stored snapshot is loaded.
        if (!authStorage.state.value.isAuthenticated) {
            ensureLoaded()
            return
        }
        snapshotMutex.withLock {
            val profileId = activeProfileId()
            val previous = loadLocked(profileId)
            // MANUAL refreshes always run. AUTOMATIC ones are skipped within 5 minutes of
            // syncedAtMillis. For example, after a sync at T, a refresh at T+4 minutes is skipped
            // and one at T+6 minutes runs.
            if (intent == TrackingRefreshIntent.AUTOMATIC && previous.isInitialized &&
                System.currentTimeMillis() - previous.syncedAtMillis < AUTOMATIC_INTERVAL_MS
            ) {
                return
            }
            // On success the whole state is replaced, which clears isSyncing and errorMessage.
            _state.value = _state.value.copy(isSyncing = true)
            try {
                // Every sync gets a new revision, so a playback override saved earlier no longer
                // matches on the next load.
                val synced = withFreshStorageRevision(engine.synchronize(previous).copy(syncedAtMillis = System.currentTimeMillis()))
                storage.save(profileId, encodeSnapshot(synced))
                // The active profile can change during the network call. The result is still saved
                // for the profile it was fetched for, but it is shown only if that profile is
                // still active.
                if (profileId == activeProfileId()) {
                    _projection.value = buildProjection(synced)
                    _state.value = SimklSyncState(synced, hasLoaded = true)
                }
            } catch (e: CancellationException) {
                _state.value = _state.value.copy(isSyncing = false)
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Simkl sync failed", e)
                // A 401 signs the profile out, and the auth watcher then clears the state.
                if (e is SimklApiException && e.status == 401) authRepository.signOut()
                // Falls back to the exception's class name when it has no message.
                _state.value = _state.value.copy(isSyncing = false, hasLoaded = true, errorMessage = e.message ?: e.javaClass.simpleName)
            }
        }
    }

    fun isSignedIn(): Boolean = authStorage.state.value.isAuthenticated

    /** The index of the current entries, or null when it no longer matches them. */
    fun currentEntryIndex(): SimklEntryIndex? = entryIndex?.takeIf { it.matchesEntries(_state.value.snapshot.entries) }

    /** Drops the playback sessions locally (after they were deleted on Simkl). */
    suspend fun removePlaybackSessions(sessionIds: Set<Long>) {
        // The block receives this repository and works on its internal state.
        SimklRemovePlaybackSessionsBlock(sessionIds, this)()
    }

    /**
     * Applies a scrobble answer: the session of that title and episode is replaced by the new
     * one, or, when Simkl logged it watched ("scrobble"), dropped and the watch added to the
     * library entry.
     */
    suspend fun applyScrobbleResult(result: SimklScrobbleResult) {
        // Called outside the lock, because snapshotMutex is not reentrant.
        ensureLoaded()
        snapshotMutex.withLock {
            val profileId = activeProfileId()
            val current = _state.value.snapshot
            val resultIds = result.media.toTrackingExternalIds()
            // Removes the session for the same title and episode. For movies both episodes are
            // null and compare equal, so any session of the movie is removed.
            val others = current.playback.filterNot { session ->
                val media = session.media ?: return@filterNot false
                sharesIdentityWith(media.toTrackingExternalIds(), resultIds) &&
                    session.episode?.season == result.episode?.season && session.episode?.number == result.episode?.number
            }
            val now = System.currentTimeMillis()
            // Only the "scrobble" action counts as watched. Any other action keeps an updated
            // playback session.
            val next = if (result.action == "scrobble") {
                current.copy(playback = others, entries = withWatch(current.entries, result, formatSimklUtc(now)))
            } else {
                val type = if (result.mediaType == SimklLibraryEntry.MEDIA_TYPE_MOVIES) "movie" else "episode"
                // The new session goes first, with its paused time set to now.
                val session = SimklPlaybackSession(result.id, type, result.progress, formatSimklUtc(now), result.media, result.episode)
                current.copy(playback = listOf(session) + others)
            }
            // An identity check on the list decides the save path. If the entries are unchanged,
            // including when withWatch returns them as they were, only playback is saved, under
            // the current revision, so the override still matches the stored snapshot. Otherwise
            // the snapshot gets a new revision and is saved in full.
            val persisted = if (next.entries === current.entries) next else withFreshStorageRevision(next)
            if (next.entries === current.entries) {
                storage.savePlayback(profileId, encodePlayback(persisted))
            } else {
                storage.save(profileId, encodeSnapshot(persisted))
            }
            if (profileId == activeProfileId()) {
                // The LibraryPart is reused when the entries are the same list and the projection
                // is not the empty sentinel. Otherwise the projection is rebuilt.
                _projection.value = if (next.entries === current.entries && _projection.value !== SimklSnapshotProjection.empty) {
                    _projection.value.withUpdatedPlayback(persisted)
                } else {
                    buildProjection(persisted)
                }
                // copy keeps hasLoaded, isSyncing and errorMessage as they were.
                _state.value = _state.value.copy(snapshot = persisted)
            }
        }
    }

    internal fun withFreshStorageRevision(snapshot: SimklSyncSnapshot): SimklSyncSnapshot =
        snapshot.copy(storageRevision = UUID.randomUUID().toString())

    internal suspend fun buildProjection(snapshot: SimklSyncSnapshot): SimklSnapshotProjection {
        // The cached index is reused while it matches the entries; otherwise a new one is built.
        // It is stored so that later calls reuse it.
        val index = currentEntryIndex()?.takeIf { it.matchesEntries(snapshot.entries) } ?: SimklEntryIndex(snapshot.entries)
        entryIndex = index
        return SimklBuildProjectionBlock(snapshot, index)()
    }

    internal fun encodeSnapshot(snapshot: SimklSyncSnapshot): String = json.encodeToString(SimklSyncSnapshot.serializer(), snapshot)

    /**
     * The playback is stored together with the snapshot revision it belongs to.
     */
    internal fun encodePlayback(snapshot: SimklSyncSnapshot): String =
        json.encodeToString(SimklPlaybackOverride.serializer(), SimklPlaybackOverride(snapshot.storageRevision, snapshot.playback))

    private suspend fun loadLocked(profileId: Int): SimklSyncSnapshot {
        // An already loaded profile is served from memory without touching storage.
        if (loadedProfileId == profileId) return _state.value.snapshot
        // Stored JSON that is missing or unreadable yields an empty snapshot.
        val stored = storage.load(profileId)
            ?.let { runCatching { json.decodeFromString(SimklSyncSnapshot.serializer(), it) }.getOrNull() }
            ?: SimklSyncSnapshot()
        val override = storage.loadPlayback(profileId)
            ?.let { runCatching { json.decodeFromString(SimklPlaybackOverride.serializer(), it) }.getOrNull() }
        // The override is applied only when its revision matches. For example, an override with
        // revision A over a snapshot saved with revision B is ignored, and the stored playback is
        // used.
        val loaded = if (override != null && override.storageRevision == stored.storageRevision) stored.copy(playback = override.playback) else stored
        loadedProfileId = profileId
        _projection.value = buildProjection(loaded)
        // hasLoaded is true only for a snapshot that has been synced at least once.
        _state.value = SimklSyncState(loaded, hasLoaded = loaded.isInitialized)
        return loaded
    }

    /** The entries with the scrobbled movie or episode logged as watched at [at]. */
    private fun withWatch(entries: List<SimklLibraryEntry>, result: SimklScrobbleResult, at: String): List<SimklLibraryEntry> {
        val index = currentEntryIndex()
        // Without a usable index this falls back to a linear search. Either way, -1 means no
        // entry, and getOrNull then yields a new WATCHING entry.
        val position = index?.indexOfMatchingEntry(entries, result) ?: indexOfMatchingEntryLinear(entries, result)
        val existing = entries.getOrNull(position)
            ?: SimklLibraryEntry(media = result.media, mediaType = result.mediaType, status = SimklListStatus.WATCHING)
        val updated = if (result.mediaType == SimklLibraryEntry.MEDIA_TYPE_MOVIES) {
            // A watched movie becomes COMPLETED, with lastWatchedAt set to the scrobble time.
            existing.copy(status = SimklListStatus.COMPLETED, lastWatchedAt = at)
        } else {
            // A missing season counts as 1. Without an episode number the same list is returned,
            // which the caller treats as unchanged entries.
            val seasonNumber = result.episode?.season ?: 1
            val number = result.episode?.number ?: return entries
            val seasons = existing.seasons.toMutableList()
            val at0 = seasons.indexOfFirst { it.number == seasonNumber }
            val season = seasons.getOrNull(at0) ?: SimklSeason(seasonNumber)
            // The TVDB mapping is recorded only when both its season and its number are present.
            val watch = SimklEpisodeWatch(number, at, result.episode.tvdbSeason?.let { s -> result.episode.tvdbNumber?.let { SimklTvdbNumber(s, it) } })
            // Any earlier watch of the same episode number is replaced, and the new watch is added
            // at the end of the season.
            val merged = season.copy(episodes = season.episodes.filterNot { it.number == number } + watch)
            if (at0 >= 0) seasons[at0] = merged else seasons += merged
            existing.copy(seasons = seasons, lastWatchedAt = at)
        }
        // A new entry is appended and entryIndex is left alone. buildProjection checks the index
        // with matchesEntries before reusing it.
        if (position < 0) return entries + updated
        val next = entries.toMutableList().also { it[position] = updated }
        // The index is updated for the replaced position, so the projection can keep using it.
        if (index != null) entryIndex = index.withUpdatedEntry(next, position, updated)
        return next
    }

    private fun activeProfileId(): Int = profileManager.activeProfileId.value

    private companion object {
        const val TAG = "SimklSync"
        /**
         * Five minutes, which is 300,000 ms.
         */
        const val AUTOMATIC_INTERVAL_MS = 5 * 60_000L
        /**
         * encodeDefaults writes every field, including defaults, into the stored JSON.
         */
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    }
}
