package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.LibrarySourceMode
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** Library choices of the active profile. */
@Singleton
class LibraryPreferences @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** Where the library reads and writes; the app's own library until another is chosen. */
    val librarySourceMode: Flow<LibrarySourceMode> =
        factory.activeProfileData(profileManager, FEATURE).enumOf(LIBRARY_SOURCE_MODE, LibrarySourceMode.LOCAL)

    suspend fun setLibrarySourceMode(mode: LibrarySourceMode) {
        factory.editActiveProfile(profileManager, FEATURE) { it[LIBRARY_SOURCE_MODE] = mode.name }
    }

    private companion object {
        const val FEATURE = "library"
        val LIBRARY_SOURCE_MODE = stringPreferencesKey("library_source_mode")
    }
}
