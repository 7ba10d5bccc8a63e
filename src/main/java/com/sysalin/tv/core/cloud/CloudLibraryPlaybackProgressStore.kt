package com.sysalin.tv.core.cloud

import androidx.datastore.preferences.core.longPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import com.sysalin.tv.data.local.activeProfileData
import com.sysalin.tv.data.local.editActiveProfile
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/** How far each profile got in its cloud library files, kept in a per-profile file. */
@Singleton
class CloudLibraryPlaybackProgressStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** Where [fileId] was left, 0 when it was never played. */
    suspend fun positionMs(fileId: String): Long =
        factory.activeProfileData(profileManager, FEATURE).first()[longPreferencesKey(fileId)] ?: 0L

    suspend fun savePosition(fileId: String, positionMs: Long) {
        factory.editActiveProfile(profileManager, FEATURE) { it[longPreferencesKey(fileId)] = positionMs }
    }

    private companion object {
        const val FEATURE = "cloud_library_progress"
    }
}
