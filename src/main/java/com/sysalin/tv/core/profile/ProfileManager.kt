package com.sysalin.tv.core.profile

import android.content.Context
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import com.sysalin.tv.domain.model.UserProfile
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.runBlocking

/**
 * The profiles of this device and which one is active. Every per-profile store follows
 * [activeProfileId]; switching writes the id through [ProfileDataStore], and deleting a profile
 * empties its feature files and the credentials the profile-scoped stores keep for it.
 */
@Singleton
class ProfileManager @Inject constructor(
    private val profileDataStore: ProfileDataStore,
    private val factory: ProfileDataStoreFactory,
    private val credentialStores: Set<@JvmSuppressWildcards ProfileScopedCredentialStore>,
    @ApplicationContext context: Context,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The stored id is read once before the flow starts, so no store ever sees the primary
     * profile's id in place of the active one while the file is loading.
     */
    val activeProfileId: StateFlow<Int> = profileDataStore.activeProfileId.stateIn(
        scope,
        SharingStarted.Eagerly,
        runBlocking { profileDataStore.activeProfileId.first() },
    )

    val profiles: Flow<List<UserProfile>> = profileDataStore.profiles

    suspend fun getActiveProfile(): UserProfile? {
        val activeId = activeProfileId.value
        return profiles.first().firstOrNull { it.id == activeId }
    }

    /** Replaces the device's profile list (new, renamed or synced profiles). */
    suspend fun saveProfiles(profiles: List<UserProfile>) {
        profileDataStore.saveProfiles(profiles)
    }

    /** Returns once [activeProfileId] carries the new id. */
    suspend fun setActiveProfile(profileId: Int) {
        profileDataStore.setActiveProfileId(profileId)
        activeProfileId.first { it == profileId }
    }

    /**
     * Removes the profile from the list, empties its per-profile files and lets every
     * profile-scoped credential store drop what it keeps for it. The primary profile becomes
     * active when the deleted one was.
     */
    suspend fun deleteProfile(profileId: Int) {
        if (profileId == ProfileDataStore.PRIMARY_PROFILE_ID) return
        profileDataStore.saveProfiles(profiles.first().filterNot { it.id == profileId })
        if (activeProfileId.value == profileId) setActiveProfile(ProfileDataStore.PRIMARY_PROFILE_ID)
        factory.deleteProfile(profileId)
        credentialStores.forEach { it.clearProfile(profileId) }
    }
}
