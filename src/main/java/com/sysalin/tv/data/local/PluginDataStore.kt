/*
 * Stores plugin repositories as one JSON list in a profile's "plugins" file. The profile is the
 * one PluginSyncProfile reports when it reports one, otherwise the active one. Writes replace the
 * whole list.
 */
package com.sysalin.tv.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.PluginRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

/** Local scraper plugins and their repositories, per profile. */
@Singleton
class PluginDataStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val moshi: Moshi,
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /**
     * The parameterized type keeps the PluginRepository element type, which a plain List class
     * would lose.
     */
    private val adapter = moshi.adapter<List<PluginRepository>>(
        Types.newParameterizedType(List::class.java, PluginRepository::class.java),
    )

    /** The profile a plugin sync runs for ([PluginSyncProfile]), else the active one. */
    private fun profileId(): Int = PluginSyncProfile.current() ?: profileManager.activeProfileId.value

    /** The plugin repositories of the profile, read when collected. */
    val repositories: Flow<List<PluginRepository>> = flow {
        // profileId() runs only when collection starts, so each collector stays on that profile's
        // file. A missing key or JSON that fails to parse gives an empty list.
        emitAll(factory.get(profileId(), FEATURE).data.map { prefs ->
            prefs[REPOSITORIES]?.let { runCatching { adapter.fromJson(it) }.getOrNull() }.orEmpty()
        })
    }

    suspend fun saveRepositories(repositories: List<PluginRepository>) {
        // The profile is chosen at call time. An empty list is stored as "[]" rather than removing
        // the key.
        factory.get(profileId(), FEATURE).edit { it[REPOSITORIES] = adapter.toJson(repositories) }
    }

    private companion object {
        const val FEATURE = "plugins"
        val REPOSITORIES = stringPreferencesKey("repositories")
    }
}
