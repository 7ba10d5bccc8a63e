package com.sysalin.tv.core.profile

/**
 * A store that keeps sign-in credentials apart per profile (MDBList, media servers, Simkl). The
 * profile manager and the account reset call it when a profile's data must go.
 */
interface ProfileScopedCredentialStore {
    /** Drops every credential this store keeps for the profile. */
    suspend fun clearProfile(profileId: Int)
}
