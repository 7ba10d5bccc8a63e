/*
 * Keeps one binge-group string per series in the active profile's binge_group_cache data. get
 * reads the current snapshot once rather than following changes, and save writes a single key.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/** Binge groups of the streams last played per series, for the active profile. */
@Singleton
class BingeGroupCacheDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    suspend fun get(seriesId: String): String? =
        factory.get(profileManager.activeProfileId.value, FEATURE).data.first()[groupKey(seriesId)]

    suspend fun save(seriesId: String, bingeGroup: String) {
        factory.editActiveProfile(profileManager, FEATURE) { it[groupKey(seriesId)] = bingeGroup }
    }

    /**
     * Series id tt1 gives the key group_tt1; the id is used as is.
     */
    private fun groupKey(seriesId: String) = stringPreferencesKey("group_$seriesId")

    private companion object {
        const val FEATURE = "binge_group_cache"
    }
}
