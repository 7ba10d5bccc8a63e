/*
 * Checks, under Robolectric, how the profile-backed MDBList sync storage reads playback: a value
 * found only under the sync file's "playback" key is returned until a separate playback save
 * replaces it, and a full snapshot save then leaves no playback at all.
 */
package com.sysalin.tv.data.mdblist

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidMdbListSyncStorageTest {
    private val factory = ProfileDataStoreFactory(ApplicationProvider.getApplicationContext())
    private val storage = AndroidMdbListSyncStorage(factory)

    @Test
    fun aFullSaveClearsPlaybackWithoutFallingBackToTheLegacyCopy() = runBlocking {
        // An older version kept playback inside the sync file.
        factory.get(1, "mdblist_sync").edit { it[stringPreferencesKey("playback")] = "legacy" }
        assertEquals("legacy", storage.loadPlayback(1))

        storage.savePlayback(1, "fresh") {}
        assertEquals("fresh", storage.loadPlayback(1))

        storage.save(1, "snapshot") {}
        assertEquals("snapshot", storage.load(1))
        // After the full save, neither the fresh value nor the one under the sync file's key comes
        // back.
        assertNull(storage.loadPlayback(1))
    }
}
