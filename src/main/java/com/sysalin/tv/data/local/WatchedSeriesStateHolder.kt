package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Watched state of series episodes, per profile. */
@Singleton
class WatchedSeriesStateHolder @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _fullyWatchedSeriesIds = MutableStateFlow<Set<String>>(emptySet())
    // Ids whose mark was checked against the show's episodes in this process.
    private val validatedIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    // Profile whose marks validatedIds holds; only a switch of profile resets them.
    @Volatile private var validatedProfileId: Int? = null

    /** Ids of the series the active profile has watched to the last aired episode. */
    val fullyWatchedSeriesIds: StateFlow<Set<String>> = _fullyWatchedSeriesIds.asStateFlow()

    init {
        scope.launch {
            factory.activeProfileData(profileManager, FEATURE).collect { prefs ->
                val profileId = profileManager.activeProfileId.value
                if (profileId != validatedProfileId) validatedIds.clear()
                validatedProfileId = profileId
                _fullyWatchedSeriesIds.value = prefs[FULLY_WATCHED_IDS].orEmpty()
            }
        }
    }

    /** Of [ids], those whose state may be stale: marked "fully watched", or not yet checked in this process. */
    fun filterStaleIds(ids: Set<String>): Set<String> = ids.filterTo(HashSet()) { it in _fullyWatchedSeriesIds.value || it !in validatedIds }

    /** Makes the marks of [ids] stale again, e.g. after more of their episodes were watched. */
    fun invalidate(ids: Collection<String>) {
        validatedIds -= ids.toSet()
    }

    /** True once the mark of [id] was checked in this process. */
    fun hasBeenValidated(id: String): Boolean = id in validatedIds

    /** Records the checked state of [ids]: marked when [fullyWatched], cleared otherwise. */
    suspend fun setValidated(ids: Collection<String>, fullyWatched: Boolean) {
        validatedIds += ids
        val updated = if (fullyWatched) _fullyWatchedSeriesIds.value + ids else _fullyWatchedSeriesIds.value - ids.toSet()
        if (updated == _fullyWatchedSeriesIds.value) return
        _fullyWatchedSeriesIds.value = updated
        factory.editActiveProfile(profileManager, FEATURE) { it[FULLY_WATCHED_IDS] = updated }
    }

    private companion object {
        const val FEATURE = "watched_series"
        val FULLY_WATCHED_IDS = stringSetPreferencesKey("fully_watched_series_ids")
    }
}
