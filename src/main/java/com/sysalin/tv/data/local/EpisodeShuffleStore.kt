/*
 * Keeps two boolean shuffle options per show in the active profile's episode_shuffle data, with
 * key names built from the show's content id. settings maps them into EpisodeShuffleSettings, and
 * saveSettings writes both in one edit.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.booleanPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.EpisodeShuffleSettings
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Episode-shuffle settings and picks of the active profile, next to its layout choices. */
@Singleton
class EpisodeShuffleStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
    private val layoutPreferences: LayoutPreferenceDataStore,
) {
    /** The shuffle settings kept for the show [contentId]; the defaults until some are saved. */
    fun settings(contentId: String): Flow<EpisodeShuffleSettings> = factory.activeProfileData(profileManager, FEATURE)
        .map { prefs ->
            EpisodeShuffleSettings(
                reshuffleOnLaunch = prefs[reshuffleKey(contentId)] ?: false,
                includeWatched = prefs[includeWatchedKey(contentId)] ?: false,
            )
        }
        .distinctUntilChanged()

    /**
     * Both keys are set in the same edit block, so they are written together. In settings, a key
     * that was never saved reads as false.
     */
    suspend fun saveSettings(contentId: String, settings: EpisodeShuffleSettings) =
        factory.editActiveProfile(profileManager, FEATURE) {
            it[reshuffleKey(contentId)] = settings.reshuffleOnLaunch
            it[includeWatchedKey(contentId)] = settings.includeWatched
        }

    private companion object {
        const val FEATURE = "episode_shuffle"
        /**
         * contentId tt1 gives tt1_reshuffle_on_launch here and tt1_include_watched below; the id
         * is used as is, so two shows only share keys if their ids match.
         */
        fun reshuffleKey(contentId: String) = booleanPreferencesKey("${contentId}_reshuffle_on_launch")
        fun includeWatchedKey(contentId: String) = booleanPreferencesKey("${contentId}_include_watched")
    }
}
