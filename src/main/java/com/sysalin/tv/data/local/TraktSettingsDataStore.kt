/*
 * Keeps the active profile's tracking source as one string key, converting through
 * TrackingProviderId's storageId and fromStorageId. distinctUntilChanged holds back re-emissions
 * when other keys of the same file change.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingProviderId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Trakt sync settings of the active profile. */
@Singleton
class TraktSettingsDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    private val data: Flow<Preferences> = factory.activeProfileData(profileManager, FEATURE)

    /** The service progress, watched state and library come from; null (the default) is local. */
    val trackingSource: Flow<TrackingProviderId?> =
        data.map { TrackingProviderId.fromStorageId(it[TRACKING_SOURCE]) }.distinctUntilChanged()

    suspend fun setTrackingSource(source: TrackingProviderId?) {
        // Null removes the key instead of storing a value, so the reader then passes null to
        // fromStorageId, which the property's doc treats as local.
        factory.editActiveProfile(profileManager, FEATURE) { prefs ->
            if (source == null) prefs.remove(TRACKING_SOURCE) else prefs[TRACKING_SOURCE] = source.storageId
        }
    }

    private companion object {
        const val FEATURE = "trakt_settings"
        val TRACKING_SOURCE = stringPreferencesKey("tracking_source")
    }
}
