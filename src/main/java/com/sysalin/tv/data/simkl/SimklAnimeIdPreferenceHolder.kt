package com.sysalin.tv.data.simkl

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The active profile's choice to name anime to Simkl by their anime ids (MAL, Kitsu, AniList)
 * rather than by TVDB numbering, held as a state that can be read without suspending. Created
 * with the application so the value is loaded before the first scrobble.
 */
@Singleton
class SimklAnimeIdPreferenceHolder @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    @OptIn(ExperimentalCoroutinesApi::class)
    val preferAnimeIds: StateFlow<Boolean> = profileManager.activeProfileId
        .flatMapLatest { profileId -> factory.get(profileId, FEATURE).data.map { it[PREFER_ANIME_IDS] ?: false } }
        .stateIn(CoroutineScope(SupervisorJob() + Dispatchers.IO), SharingStarted.Eagerly, false)

    suspend fun setPreferAnimeIds(prefer: Boolean) {
        factory.get(profileManager.activeProfileId.value, FEATURE).edit { it[PREFER_ANIME_IDS] = prefer }
    }

    private companion object {
        const val FEATURE = "simkl_settings"
        val PREFER_ANIME_IDS = booleanPreferencesKey("prefer_anime_ids")
    }
}
