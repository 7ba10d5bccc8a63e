/*
 * Forwards playback scrobble events to MDBList once a session exists. Each call first makes sure
 * the sync repository is loaded, because both the episode-numbering conversion and the account
 * scope used for sending come from its current state. Events are logged under one shared
 * diagnostic tag when they are received, skipped, failed and completed.
 */
package com.sysalin.tv.data.mdblist

import android.util.Log
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import com.sysalin.tv.core.tracking.TrackingScrobbleEvent
import com.sysalin.tv.core.tracking.TrackingScrobbler
import com.sysalin.tv.core.tracking.scrobbleDiagnosticSummary
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MdbListTrackingScrobbler @Inject constructor(
    private val auth: MdbListAuthStore,
    private val sync: MdbListSyncRepository,
    private val service: MdbListScrobbleService,
    private val episodeMappings: MdbListEpisodeMappingService
) : TrackingScrobbler {
    override val providerId: TrackingProviderId = TrackingProviderId.MDBLIST

    override suspend fun scrobble(action: TrackingScrobbleAction, event: TrackingScrobbleEvent) {
        val authenticated = auth.state.value.isAuthenticated
        Log.d(
            "SimklScrobbleDiag",
            "mdblist adapter received action=${action.wireValue} authenticated=$authenticated ${scrobbleDiagnosticSummary(event)}"
        )
        // Unauthenticated calls return quietly, without loading sync data or throwing.
        if (!authenticated) {
            Log.d("SimklScrobbleDiag", "mdblist adapter skipped action=${action.wireValue} reason=not_authenticated")
            return
        }
        sync.ensureLoaded()
        try {
            // Episode numbering is converted to MDBList's scheme before sending.
            val mapped = episodeMappings.toMdbListNumbering(event.media, sync.currentProjection().mediaIndex)
            // The event is copied with the mapped media. The caller's event keeps its original
            // numbering, and that original is what the diagnostic logs summarize.
            service.scrobble(sync.currentScope(), action, event.copy(media = mapped))
        } catch (error: Throwable) {
            Log.w(
                "SimklScrobbleDiag",
                "mdblist adapter failed action=${action.wireValue} error=${error.javaClass.simpleName}:${error.message} ${scrobbleDiagnosticSummary(event)}",
                error
            )
            // The error is rethrown after logging so the caller still sees the failure. The
            // completion log is reached only on success.
            throw error
        }
        Log.d(
            "SimklScrobbleDiag",
            "mdblist adapter complete action=${action.wireValue} ${scrobbleDiagnosticSummary(event)}"
        )
    }
}
