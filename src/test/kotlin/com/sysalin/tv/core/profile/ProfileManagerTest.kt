/*
 * Checks that ProfileManager keeps per-profile settings apart and cleans up a deleted profile. The
 * manager uses a real ProfileDataStore and ProfileDataStoreFactory, plus a fake credential store
 * that only records which profile ids it was told to clear. LayoutPreferenceDataStore is given the
 * manager and the factory, so each read or write goes to the active profile's store. Switching
 * profiles therefore changes what the same layout object returns.
 */
package com.sysalin.tv.core.profile

import androidx.test.core.app.ApplicationProvider
import com.squareup.moshi.Moshi
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import com.sysalin.tv.domain.model.UserProfile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileManagerTest {
    private val context: android.content.Context = ApplicationProvider.getApplicationContext()
    private val clearedProfiles = mutableListOf<Int>()
    /**
     * Stands in for real credential stores and records each clearProfile call in clearedProfiles.
     */
    private val credentialStore = object : ProfileScopedCredentialStore {
        override suspend fun clearProfile(profileId: Int) {
            clearedProfiles += profileId
        }
    }
    private val factory = ProfileDataStoreFactory(context)
    private val profileDataStore = ProfileDataStore(context, Moshi.Builder().build())
    private val manager = ProfileManager(profileDataStore, factory, setOf(credentialStore), context)
    /**
     * The layout store depends on the manager to find the active profile, so it is built last.
     */
    private val layout = LayoutPreferenceDataStore(factory, manager)

    @Test
    fun perProfileStoresFollowTheActiveProfile() = runBlocking {
        manager.setActiveProfile(1)
        layout.setHideUnreleasedContent(true)
        manager.setActiveProfile(2)
        // Profile 2 was never written, so it reads the default false, not profile 1's true.
        assertFalse(layout.hideUnreleasedContent.first())
        layout.setHideUnreleasedContent(false)
        manager.setActiveProfile(1)
        // Profile 2's write did not touch profile 1, which still reads true.
        assertTrue(layout.hideUnreleasedContent.first())
    }

    @Test
    fun deletingAProfileEmptiesItsFilesAndCredentials() = runBlocking {
        profileDataStore.saveProfiles(listOf(UserProfile(1, "Main", isPrimary = true), UserProfile(3, "Kids")))
        manager.setActiveProfile(3)
        layout.setHideUnreleasedContent(true)
        assertEquals("Kids", manager.getActiveProfile()?.name)

        manager.deleteProfile(3)

        // After the active profile is deleted, the manager falls back to profile 1, the primary
        // and only remaining profile.
        assertEquals(1, manager.activeProfileId.value)
        assertEquals(listOf(1), manager.profiles.first().map { it.id })
        // Only profile 3's credentials were cleared, and only once.
        assertEquals(listOf(3), clearedProfiles)
        assertTrue(factory.isProfileDeleted(3))
        manager.setActiveProfile(3)
        // Profile 3's store was emptied, so switching back to it gives the default false, not the
        // true written before deletion.
        assertFalse(layout.hideUnreleasedContent.first())
    }
}
