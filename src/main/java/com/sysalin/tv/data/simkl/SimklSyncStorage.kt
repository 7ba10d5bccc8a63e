/*
 * Stores two strings per profile in that profile's "simkl_sync" preferences store: a full Simkl
 * sync snapshot and a separately saved playback payload. Saving a snapshot deletes the playback
 * payload, so loadPlayback returns null until savePlayback writes again. Both writes do nothing
 * for a profile the factory reports as deleted, but remove clears both keys either way.
 */
package com.sysalin.tv.data.simkl

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/** Each profile's Simkl snapshot, with the playback rows saved on their own after small changes. */
interface SimklSyncStorage {
    suspend fun load(profileId: Int): String?
    suspend fun save(profileId: Int, payload: String)
    suspend fun loadPlayback(profileId: Int): String?
    suspend fun savePlayback(profileId: Int, payload: String)
    suspend fun remove(profileId: Int)
}

@Singleton
class AndroidSimklSyncStorage @Inject constructor(
    private val factory: ProfileDataStoreFactory,
) : SimklSyncStorage {
    /**
     * Reads the first value the store emits. Returns null if no snapshot was ever saved or after
     * remove.
     */
    override suspend fun load(profileId: Int): String? = factory.get(profileId, FEATURE).data.first()[SNAPSHOT]

    /** A full snapshot replaces the separately saved playback too. Nothing is written for a deleted profile. */
    override suspend fun save(profileId: Int, payload: String) {
        if (factory.isProfileDeleted(profileId)) return
        // Both keys change in one edit, so a reader never sees the new snapshot next to the
        // playback it replaces.
        factory.get(profileId, FEATURE).edit { prefs ->
            prefs[SNAPSHOT] = payload
            prefs.remove(PLAYBACK)
        }
    }

    override suspend fun loadPlayback(profileId: Int): String? = factory.get(profileId, FEATURE).data.first()[PLAYBACK]

    override suspend fun savePlayback(profileId: Int, payload: String) {
        if (factory.isProfileDeleted(profileId)) return
        factory.get(profileId, FEATURE).edit { it[PLAYBACK] = payload }
    }

    override suspend fun remove(profileId: Int) {
        factory.get(profileId, FEATURE).edit { prefs ->
            prefs.remove(SNAPSHOT)
            prefs.remove(PLAYBACK)
        }
    }

    private companion object {
        const val FEATURE = "simkl_sync"
        val SNAPSHOT = stringPreferencesKey("snapshot")
        val PLAYBACK = stringPreferencesKey("playback")
    }
}
