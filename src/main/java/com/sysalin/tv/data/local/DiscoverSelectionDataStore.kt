package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** The catalog and filters last chosen in Discover, for the active profile. */
@Singleton
class DiscoverSelectionDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** The row key of the catalog last chosen; null until one is. */
    val selectedCatalogKey: Flow<String?> = factory.activeProfileData(profileManager, FEATURE)
        .map { it[CATALOG_KEY] }
        .distinctUntilChanged()

    suspend fun setSelectedCatalogKey(key: String) = factory.editActiveProfile(profileManager, FEATURE) { it[CATALOG_KEY] = key }

    private companion object {
        const val FEATURE = "discover_selection"
        val CATALOG_KEY = stringPreferencesKey("catalog_key")
    }
}
