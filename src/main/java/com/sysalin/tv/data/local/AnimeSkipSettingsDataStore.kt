package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** AnimeSkip client settings of the active profile. */
@Singleton
class AnimeSkipSettingsDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** The AnimeSkip client id the user entered; blank while none is set (AnimeSkip is then not asked). */
    val clientId: Flow<String> = factory.activeProfileData(profileManager, FEATURE).valueOf(CLIENT_ID, "")

    suspend fun setClientId(clientId: String) {
        factory.editActiveProfile(profileManager, FEATURE) { it[CLIENT_ID] = clientId }
    }

    private companion object {
        const val FEATURE = "anime_skip"
        val CLIENT_ID = stringPreferencesKey("client_id")
    }
}
