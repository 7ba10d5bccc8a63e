package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.intPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/** Audio delay remembered per audio output route, for the active profile. */
@Singleton
class AudioDelayRouteDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** The delay kept for the output route [routeKey]; null when none is. */
    suspend fun get(routeKey: String): Int? =
        factory.get(profileManager.activeProfileId.value, FEATURE).data.first()[delayKey(routeKey)]

    suspend fun save(routeKey: String, delayMs: Int) {
        factory.editActiveProfile(profileManager, FEATURE) { it[delayKey(routeKey)] = delayMs }
    }

    private fun delayKey(routeKey: String) = intPreferencesKey("delay_$routeKey")

    private companion object {
        const val FEATURE = "audio_delay_route"
    }
}
