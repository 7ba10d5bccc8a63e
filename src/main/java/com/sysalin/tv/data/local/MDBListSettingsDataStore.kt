package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** MDBList settings of the active profile. */
@Singleton
class MDBListSettingsDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** The MDBList API key the user entered; blank while none is set. */
    val apiKey: Flow<String> = factory.activeProfileData(profileManager, FEATURE).valueOf(API_KEY, "")

    suspend fun setApiKey(key: String) {
        factory.editActiveProfile(profileManager, FEATURE) { it[API_KEY] = key }
    }

    private companion object {
        const val FEATURE = "mdblist_settings"
        val API_KEY = stringPreferencesKey("api_key")
    }
}
