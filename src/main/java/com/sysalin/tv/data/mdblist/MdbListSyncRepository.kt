/*
 * Holds one in-memory snapshot for the current auth scope and publishes a projection of it through
 * a StateFlow. A mutex serializes loading, refreshes, writes and clears. loadLocked fills the
 * cache from storage, persistLocked writes either the playback override alone or the full snapshot
 * with a new storageRevision, and publish updates both the cached snapshot and the flow. The init
 * collector resets everything when the scope changes or the user signs out, and checkScope aborts
 * storage writes for a scope that is no longer active.
 */
package com.sysalin.tv.data.mdblist

import android.util.Log
import com.sysalin.tv.core.tracking.TrackingRefreshIntent
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/** Whether a sync runs, when the last one ended, and what the last failure was. */
data class MdbListSyncStatus(
    val syncing: Boolean = false,
    val lastSyncedAtMillis: Long = 0L,
    val error: MdbListSyncError? = null,
)

/**
 * The active profile's MDBList snapshot: loaded from storage, kept in step with the account by
 * [refresh], and changed by scrobbles and history writes through [write]. Every read and write
 * is bound to the profile's auth scope; when the profile changes, the old snapshot is dropped.
 */
class MdbListSyncRepository(
    private val storage: MdbListSyncStorage,
    private val auth: MdbListAuthStore,
    private val api: MdbListApiClient,
    @Suppress("UNUSED_PARAMETER") activeProfileId: StateFlow<Int>,
    scope: CoroutineScope,
    private val now: () -> Long = System::currentTimeMillis,
) {
    /**
     * Guards the snapshot, the published state and every storage call, so a refresh and a write
     * never interleave.
     */
    private val mutex = Mutex()
    private val _progress = MutableStateFlow(MdbListProgressState())
    private val _status = MutableStateFlow(MdbListSyncStatus())

    /**
     * Volatile because currentSnapshot reads it outside the mutex.
     */
    @Volatile
    private var snapshot: MdbListSyncSnapshot? = null

    val progress: StateFlow<MdbListProgressState> = _progress.asStateFlow()
    /**
     * publish creates a new projection instance each time, so each publish passes
     * distinctUntilChanged.
     */
    val projection: Flow<MdbListProgressProjection> = _progress.map { it.projection }.distinctUntilChanged()
    val status: StateFlow<MdbListSyncStatus> = _status.asStateFlow()

    init {
        scope.launch {
            // Keyed on the scope and sign-in pair only, so changes to other auth fields never
            // reset the state.
            auth.state.map { it.scope to it.isAuthenticated }.distinctUntilChanged().collect { (authScope, signedIn) ->
                mutex.withLock {
                    // State is kept only while the published scope still matches and the user is
                    // signed in; otherwise the cache, progress and status go back to their
                    // defaults.
                    if (_progress.value.scope != authScope || !signedIn) {
                        snapshot = null
                        _progress.value = MdbListProgressState()
                        _status.value = MdbListSyncStatus()
                    }
                }
            }
        }
    }

    fun currentScope(): MdbListAuthScope = auth.scope()

    fun isSignedIn(scope: MdbListAuthScope): Boolean = auth.session(scope) != null

    /**
     * Null while the cached snapshot belongs to a scope other than the current one, for example
     * right after a profile switch before the reset has run.
     */
    fun currentSnapshot(): MdbListSyncSnapshot? = snapshot.takeIf { _progress.value.scope == auth.scope() }

    fun currentProjection(): MdbListProgressProjection =
        _progress.value.takeIf { it.scope == auth.scope() }?.projection ?: MdbListProgressProjection.empty

    /** Loads the selected profile's stored snapshot once; later calls return at once. */
    suspend fun ensureLoaded() {
        // loadLocked returns the cached snapshot when its scope matches, so only the first call
        // reads storage.
        mutex.withLock { loadLocked(auth.scope()) }
    }

    /**
     * Syncs with the account: an AUTOMATIC refresh within [AUTOMATIC_INTERVAL_MS] of the last sync
     * is skipped. Failures are reported in [status], not thrown.
     */
    suspend fun refresh(intent: TrackingRefreshIntent) {
        // The scope is captured before taking the lock, so the sync is bound to the profile active
        // at call time; checkScope in storage aborts it if that changes.
        val scope = auth.scope()
        if (!auth.state.value.isAuthenticated) return
        mutex.withLock {
            val previous = loadLocked(scope)
            // Example: last synced 120000 ms ago, and 120000 < 300000, so an automatic refresh
            // returns without syncing.
            if (intent == TrackingRefreshIntent.AUTOMATIC && now() - previous.syncedAtMillis < AUTOMATIC_INTERVAL_MS) return
            _status.value = _status.value.copy(syncing = true)
            try {
                val engine = MdbListSyncEngine(MdbListApiSyncRemote(api, scope), now)
                // The account id comes from the current session, falling back to the one already
                // stored.
                val synced = engine.synchronize(previous).copy(accountId = auth.session(scope)?.accountId ?: previous.accountId)
                persistLocked(scope, previous, synced, playbackOnly = false)
                _status.value = MdbListSyncStatus(lastSyncedAtMillis = synced.syncedAtMillis)
            } catch (e: CancellationException) {
                _status.value = _status.value.copy(syncing = false)
                throw e
            } catch (e: Exception) {
                // Other failures are logged and mapped to an error; lastSyncedAtMillis keeps its
                // earlier value.
                Log.w(TAG, "MDBList sync failed", e)
                _status.value = _status.value.copy(syncing = false, error = e.toSyncError())
            }
        }
    }

    /**
     * Runs [transform] on the scope's snapshot and stores what it returns. [buckets] are the parts
     * the write touches: a write of playback alone stores only playback. When the transform
     * fails (after a remote call, say), those buckets are marked to be fetched in full at the
     * next sync, so the local copy cannot drift from the account.
     */
    suspend fun <T> write(
        scope: MdbListAuthScope,
        buckets: Set<MdbListSyncBucket>,
        transform: suspend (MdbListSyncSnapshot) -> Pair<MdbListSyncSnapshot, T>,
    ): T = mutex.withLock {
        // Fails before loading anything when the scope is no longer active.
        checkScope(scope)
        val current = loadLocked(scope)
        val (next, value) = try {
            transform(current)
        } catch (e: Throwable) {
            // Invalidation is skipped on cancellation, or when all the buckets are already marked.
            // runCatching keeps a failing save from hiding the original exception, which is
            // rethrown below.
            if (e !is CancellationException && !current.invalidatedBuckets.containsAll(buckets)) {
                runCatching {
                    persistLocked(scope, current, current.copy(invalidatedBuckets = current.invalidatedBuckets + buckets), false)
                }
            }
            throw e
        }
        // A transform that returns the same instance writes nothing. The playback-only path is
        // chosen only when the bucket set is exactly PLAYBACK.
        if (next !== current) persistLocked(scope, current, next, playbackOnly = buckets == setOf(MdbListSyncBucket.PLAYBACK))
        value
    }

    /** Forgets the profile's snapshot, on disk too. */
    suspend fun clear(scope: MdbListAuthScope) {
        mutex.withLock {
            // checkScope lets storage abort the removal if the profile changed meanwhile.
            storage.remove(scope.profileId) { checkScope(scope) }
            snapshot = null
            // Published with the scope alone, so readers of that scope see an empty state instead
            // of the old snapshot.
            _progress.value = MdbListProgressState(scope)
        }
    }

    private suspend fun loadLocked(scope: MdbListAuthScope): MdbListSyncSnapshot {
        // The cache is used only when its scope matches the requested one.
        if (_progress.value.scope == scope) snapshot?.let { return it }
        // A missing or undecodable stored snapshot becomes an empty snapshot.
        val stored = storage.load(scope.profileId)?.let { decodeSnapshot(it) } ?: MdbListSyncSnapshot()
        val override = storage.loadPlayback(scope.profileId)?.let { decodeOverride(it) }
        // The override applies only when its account and storageRevision match the stored
        // snapshot. A full save sets a new revision, so an override from before it is ignored; a
        // null account counts as 0, as in persistLocked.
        val loaded = if (override != null && override.accountId == (stored.accountId ?: 0L) &&
            override.storageRevision == stored.storageRevision
        ) {
            stored.copy(playback = override.playback)
        } else {
            stored
        }
        publish(scope, loaded)
        return loaded
    }

    private suspend fun persistLocked(
        scope: MdbListAuthScope,
        previous: MdbListSyncSnapshot,
        next: MdbListSyncSnapshot,
        playbackOnly: Boolean,
    ) {
        // The playback-only write is used only when watched and dropped are the same instances as
        // before; otherwise the whole snapshot is saved.
        val stored = if (playbackOnly && next.watched === previous.watched && next.dropped === previous.dropped) {
            val payload = json.encodeToString(
                MdbListPlaybackOverride.serializer(),
                MdbListPlaybackOverride(next.accountId ?: 0L, next.storageRevision, next.playback),
            )
            storage.savePlayback(scope.profileId, payload) { checkScope(scope) }
            next
        } else {
            // A fresh revision makes any stored playback override from before this save stop
            // matching.
            val revised = next.copy(storageRevision = UUID.randomUUID().toString())
            storage.save(scope.profileId, json.encodeToString(MdbListSyncSnapshot.serializer(), revised)) { checkScope(scope) }
            revised
        }
        // Publishes what was stored, including the new revision, so the next load and the cache
        // agree.
        publish(scope, stored)
    }

    private fun publish(scope: MdbListAuthScope, value: MdbListSyncSnapshot) {
        snapshot = value
        _progress.value = MdbListProgressState(scope, MdbListProgressProjection.of(value))
    }

    private fun checkScope(scope: MdbListAuthScope) {
        // Thrown as a CancellationException, so write skips invalidation and refresh rethrows
        // instead of reporting an error.
        if (auth.scope() != scope) throw CancellationException("MDBList profile changed")
    }

    private fun decodeSnapshot(payload: String): MdbListSyncSnapshot? =
        runCatching { json.decodeFromString(MdbListSyncSnapshot.serializer(), payload) }.getOrNull()

    private fun decodeOverride(payload: String): MdbListPlaybackOverride? =
        runCatching { json.decodeFromString(MdbListPlaybackOverride.serializer(), payload) }.getOrNull()

    /**
     * Example: a 401 or 403 becomes AUTHORIZATION_REVOKED, a 429 becomes RATE_LIMIT, and a 500
     * becomes UNAVAILABLE.
     */
    private fun Exception.toSyncError(): MdbListSyncError = when (this) {
        is MdbListApiException -> when (status) {
            401, 403 -> MdbListSyncError.AUTHORIZATION_REVOKED
            429 -> MdbListSyncError.RATE_LIMIT
            else -> MdbListSyncError.UNAVAILABLE
        }
        is MdbListDecodingException -> MdbListSyncError.INVALID_RESPONSE
        else -> MdbListSyncError.UNAVAILABLE
    }

    private companion object {
        const val TAG = "MdbListSync"
        /**
         * Five minutes, 300000 ms.
         */
        const val AUTOMATIC_INTERVAL_MS = 5 * 60_000L
        /**
         * Payloads with unknown fields still decode, and default values are written out in full.
         */
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    }
}
