/*
 * Holds the active profile's experience mode, stored by entry name, and an addon-set-up-skipped
 * flag, both in the experience_mode data. Both are read from one shared flow, and each setter
 * writes one key through the factory's active-profile edit.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.ExperienceMode
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** The experience mode of the active profile and whether it skipped the addon set-up. */
@Singleton
class ExperienceModeDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    private val data = factory.activeProfileData(profileManager, FEATURE)

    val experienceMode: Flow<ExperienceMode> = data.enumOf(EXPERIENCE_MODE, ExperienceMode.SIMPLE)

    val addonSetupSkipped: Flow<Boolean> = data.valueOf(ADDON_SETUP_SKIPPED, false)

    /**
     * The mode is written as its entry name, the form enumOf reads with SIMPLE as the default.
     * Renaming an ExperienceMode entry changes what is written, so values stored under the old
     * name no longer match it.
     */
    suspend fun setExperienceMode(mode: ExperienceMode) {
        factory.editActiveProfile(profileManager, FEATURE) { it[EXPERIENCE_MODE] = mode.name }
    }

    suspend fun setAddonSetupSkipped(skipped: Boolean) {
        factory.editActiveProfile(profileManager, FEATURE) { it[ADDON_SETUP_SKIPPED] = skipped }
    }

    private companion object {
        const val FEATURE = "experience_mode"
        val EXPERIENCE_MODE = stringPreferencesKey("experience_mode")
        val ADDON_SETUP_SKIPPED = booleanPreferencesKey("addon_setup_skipped")
    }
}
