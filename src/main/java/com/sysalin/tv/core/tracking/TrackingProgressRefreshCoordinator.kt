/*
 * Keeps the progress of signed-in tracking services fresh. A collector started at construction
 * reacts to each later change of active profile, and requestRefresh handles explicit requests;
 * both launch refreshAll on the class's own IO scope. refreshAll walks the registry's providers in
 * turn, skipping any not signed in. Automatic requests share one timestamp that throttles them.
 */
package com.sysalin.tv.core.tracking

import android.util.Log
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.repository.WatchProgressRepository
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Refreshes the progress of every service the profile is signed in to: on request (the app
 * coming to the foreground) and whenever the active profile changes.
 */
@Singleton
class TrackingProgressRefreshCoordinator @Inject constructor(
    private val registry: TrackingProgressProviderRegistry,
    @Suppress("UNUSED_PARAMETER") watchProgressRepository: WatchProgressRepository,
    profileManager: ProfileManager,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lastAutomaticRefreshMs = AtomicLong(0L)

    init {
        scope.launch {
            // drop(1) skips the value the flow gives when collection starts, so only profile
            // switches refresh; these count as MANUAL and are never throttled.
            profileManager.activeProfileId.drop(1).collect {
                refreshAll(TrackingRefreshIntent.MANUAL)
            }
        }
    }

    /** An AUTOMATIC request within [AUTOMATIC_INTERVAL_MS] of the last one is dropped. */
    fun requestRefresh(intent: TrackingRefreshIntent = TrackingRefreshIntent.AUTOMATIC) {
        if (intent == TrackingRefreshIntent.AUTOMATIC) {
            val now = System.currentTimeMillis()
            val last = lastAutomaticRefreshMs.get()
            // Example: last at 100_000 ms, a call at 130_000 is 30_000 short of the interval and
            // returns. If two callers pass the check together, only the one whose compareAndSet
            // wins launches.
            if (now - last < AUTOMATIC_INTERVAL_MS || !lastAutomaticRefreshMs.compareAndSet(last, now)) return
        }
        scope.launch { refreshAll(intent) }
    }

    private suspend fun refreshAll(intent: TrackingRefreshIntent) {
        registry.providers.forEach { provider ->
            try {
                if (provider.isAuthenticated.first()) provider.refresh(intent)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "${provider.providerId.storageId} refresh failed", e)
            }
        }
    }

    private companion object {
        const val TAG = "TrackingRefresh"
        const val AUTOMATIC_INTERVAL_MS = 60_000L
    }
}
