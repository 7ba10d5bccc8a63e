/*
 * Registers MDBList as a tracking provider by publishing a fixed descriptor, exposing the injected
 * scrobbler and deriving an authentication flag from the auth store and the active profile. The
 * flag is recomputed whenever either the stored session or the active profile id changes. Because
 * sharing starts eagerly on its own IO scope, that combination runs from construction for the life
 * of the singleton. Its initial value is read synchronously from both sources, so collectors get a
 * meaningful state before the first combined emission.
 */
package com.sysalin.tv.data.mdblist

import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingCapability
import com.sysalin.tv.core.tracking.TrackingProvider
import com.sysalin.tv.core.tracking.TrackingProviderDescriptor
import com.sysalin.tv.core.tracking.TrackingProviderId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

@Singleton
class MdbListTrackingProvider @Inject constructor(
    auth: MdbListAuthStore,
    profiles: ProfileManager,
    override val scrobbler: MdbListTrackingScrobbler,
) : TrackingProvider {
    /**
     * The capability set is fixed at eight entries, and callers can check it to decide which
     * tracking operations this provider accepts.
     */
    override val descriptor = TrackingProviderDescriptor(
        id = TrackingProviderId.MDBLIST,
        displayName = "MDBList",
        capabilities = setOf(
            TrackingCapability.AUTHENTICATION,
            TrackingCapability.LIBRARY_READ,
            TrackingCapability.LIBRARY_WRITE,
            TrackingCapability.WATCHED_READ,
            TrackingCapability.WATCHED_WRITE,
            TrackingCapability.PROGRESS_READ,
            TrackingCapability.PROGRESS_WRITE,
            TrackingCapability.SCROBBLE
        )
    )

    // Authenticated only while the stored session belongs to the active profile.
    override val isAuthenticated: StateFlow<Boolean> =
        combine(auth.state, profiles.activeProfileId) { state, profileId ->
            state.isAuthenticated && state.scope.profileId == profileId
        }.stateIn(
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            started = SharingStarted.Eagerly,
            initialValue = auth.state.value.isAuthenticated && auth.scope().profileId == profiles.activeProfileId.value
        )
}
