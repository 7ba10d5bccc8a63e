package com.sysalin.tv.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Hands out one preferences file per profile and feature ("profile_<id>_<feature>"). Each file
 * is opened once and shared, since DataStore allows only one instance per file.
 */
@Singleton
class ProfileDataStoreFactory @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val stores = ConcurrentHashMap<String, DataStore<Preferences>>()
    private val deletedProfiles: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    fun get(profileId: Int, feature: String): DataStore<Preferences> =
        stores.computeIfAbsent(fileName(profileId, feature)) { name ->
            PreferenceDataStoreFactory.create(
                corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
                scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
                produceFile = { context.preferencesDataStoreFile(name) },
            )
        }

    /** True once the profile was deleted in this process; writers use it to abort late writes. */
    fun isProfileDeleted(profileId: Int): Boolean = profileId in deletedProfiles

    /** Marks the profile deleted and empties every feature file it has on disk. */
    internal suspend fun deleteProfile(profileId: Int) {
        deletedProfiles += profileId
        val prefix = "profile_${profileId}_"
        val files = File(context.filesDir, DATASTORE_DIR).listFiles().orEmpty()
        files.map { it.name }
            .filter { it.startsWith(prefix) && it.endsWith(FILE_SUFFIX) }
            .map { it.removePrefix(prefix).removeSuffix(FILE_SUFFIX) }
            .forEach { feature -> get(profileId, feature).edit { it.clear() } }
    }

    private fun fileName(profileId: Int, feature: String) = "profile_${profileId}_$feature"

    private companion object {
        // Where preferencesDataStoreFile puts its files.
        const val DATASTORE_DIR = "datastore"
        const val FILE_SUFFIX = ".preferences_pb"
    }
}
