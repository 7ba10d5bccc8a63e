package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.MDBListSettings
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** MDBList settings of the active profile. */
@Singleton
class MDBListSettingsDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** The MDBList API key the user entered; blank while none is set. */
    val apiKey: Flow<String> = factory.activeProfileData(profileManager, FEATURE).valueOf(API_KEY, "")

    /** The rating sources in the order they are shown; the default order until one is chosen. */
    val ratingOrder: Flow<List<String>> = factory.activeProfileData(profileManager, FEATURE).valueOf(RATING_ORDER, "")
        .map { stored -> stored.split(',').filter(String::isNotBlank).ifEmpty { MDBListSettings.DEFAULT_RATING_ORDER } }

    /** MDBList's ratings shown on Home's hero. */
    val showOnHero: Flow<Boolean> = factory.activeProfileData(profileManager, FEATURE).valueOf(SHOW_ON_HERO, false)

    suspend fun setShowOnHero(show: Boolean) {
        factory.editActiveProfile(profileManager, FEATURE) { it[SHOW_ON_HERO] = show }
    }

    suspend fun setApiKey(key: String) {
        factory.editActiveProfile(profileManager, FEATURE) { it[API_KEY] = key }
    }

    suspend fun setRatingOrder(order: List<String>) {
        factory.editActiveProfile(profileManager, FEATURE) { it[RATING_ORDER] = order.joinToString(",") }
    }

    private companion object {
        const val FEATURE = "mdblist_settings"
        val API_KEY = stringPreferencesKey("api_key")
        val RATING_ORDER = stringPreferencesKey("rating_order")
        val SHOW_ON_HERO = booleanPreferencesKey("show_on_hero")
    }
}
