package com.sysalin.tv.data.local

import androidx.test.core.app.ApplicationProvider
import com.squareup.moshi.Moshi
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.profile.ProfileScopedCredentialStore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** The profile plumbing every per-profile store is built on, over the test application's files. */
internal class LocalStoreTestProfiles(
    credentialStores: Set<ProfileScopedCredentialStore> = emptySet(),
) {
    val context: android.content.Context = ApplicationProvider.getApplicationContext()
    val factory = ProfileDataStoreFactory(context)
    val profileDataStore = ProfileDataStore(context, Moshi.Builder().build())
    val profileManager = ProfileManager(profileDataStore, factory, credentialStores, context)

    // The profile list is one store for the whole JVM: a sign-out left running by an earlier test
    // resets it to the primary profile, so each test starts there and no such reset switches files.
    init {
        runBlocking { withTimeout(10_000) { profileManager.setActiveProfile(ProfileDataStore.PRIMARY_PROFILE_ID) } }
    }
}
