package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/** Audio and subtitle tracks chosen per title, for the active profile. */
@Singleton
class TrackPreferenceDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** The language of the addon subtitle last chosen for the title [contentId]; null when none is. */
    suspend fun subtitleLanguage(contentId: String): String? =
        factory.activeProfileData(profileManager, FEATURE).first()[subtitleKey(contentId)]

    /** Keeps [language] for [contentId]; null forgets it (subtitles off). */
    suspend fun setSubtitleLanguage(contentId: String, language: String?) =
        factory.editActiveProfile(profileManager, FEATURE) { prefs ->
            if (language == null) prefs.remove(subtitleKey(contentId)) else prefs[subtitleKey(contentId)] = language
        }

    private companion object {
        const val FEATURE = "track_preferences"
        fun subtitleKey(contentId: String) = stringPreferencesKey("subtitle_$contentId")
    }
}
