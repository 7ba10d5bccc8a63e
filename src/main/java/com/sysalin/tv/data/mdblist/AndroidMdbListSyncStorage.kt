/*
 * Stores each profile's MDBList sync snapshot and playback payload in DataStore preferences, using
 * one feature store for the snapshot and a separate one for playback. Saving or removing a
 * snapshot also drops the playback key from the sync store, then blanks the separate playback
 * entry. Each write runs checkScope inside its edit.
 */
package com.sysalin.tv.data.mdblist

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class AndroidMdbListSyncStorage @Inject constructor(
    private val factory: ProfileDataStoreFactory,
) : MdbListSyncStorage {
    override suspend fun load(profileId: Int): String? =
        factory.get(profileId, FEATURE).data.first()[SNAPSHOT]

    override suspend fun save(profileId: Int, payload: String, checkScope: () -> Unit) {
        factory.get(profileId, FEATURE).edit { prefs ->
            checkScope()
            // Checked inside the edit so that nothing is written for a profile already marked as
            // deleted.
            if (factory.isProfileDeleted(profileId)) throw CancellationException("MDBList profile removed")
            prefs[SNAPSHOT] = payload
            prefs.remove(PLAYBACK)
        }
        clearPlaybackBestEffort(profileId, checkScope)
    }

    override suspend fun remove(profileId: Int, checkScope: () -> Unit) {
        factory.get(profileId, FEATURE).edit { prefs ->
            checkScope()
            prefs.remove(SNAPSHOT)
            prefs.remove(PLAYBACK)
        }
        clearPlaybackBestEffort(profileId, checkScope)
    }

    override suspend fun loadPlayback(profileId: Int): String? {
        // Read the playback file first; fall back to the sync file
        val separate = factory.get(profileId, PLAYBACK_FEATURE).data.first()[PLAYBACK]
        // A stored empty string means playback was cleared, so this returns null without falling
        // back to the sync store.
        if (separate != null) return separate.takeIf { it.isNotEmpty() }
        return factory.get(profileId, FEATURE).data.first()[PLAYBACK]
    }

    override suspend fun savePlayback(profileId: Int, payload: String, checkScope: () -> Unit) {
        factory.get(profileId, PLAYBACK_FEATURE).edit { prefs ->
            checkScope()
            if (factory.isProfileDeleted(profileId)) throw CancellationException("MDBList profile removed")
            prefs[PLAYBACK] = payload
        }
    }

    override suspend fun clearPlayback(profileId: Int, checkScope: () -> Unit) {
        factory.get(profileId, PLAYBACK_FEATURE).edit { prefs ->
            checkScope()
            // Writes an empty string instead of removing the key, so loadPlayback finds an entry
            // and does not fall back to an older copy in the sync store.
            prefs[PLAYBACK] = ""
        }
    }

    /**
     * Cancellation is rethrown so it reaches the coroutine. Other failures are swallowed because
     * the snapshot edit has already been committed.
     */
    private suspend fun clearPlaybackBestEffort(profileId: Int, checkScope: () -> Unit) {
        try {
            clearPlayback(profileId, checkScope)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
        }
    }

    private companion object {
        const val FEATURE = "mdblist_sync"
        const val PLAYBACK_FEATURE = "mdblist_playback"
        val SNAPSHOT = stringPreferencesKey("snapshot")
        val PLAYBACK = stringPreferencesKey("playback")
    }
}
