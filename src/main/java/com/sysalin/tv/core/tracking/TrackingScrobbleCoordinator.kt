package com.sysalin.tv.core.tracking

import android.util.Log
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Sends each scrobble to every service the active profile is signed in to that scrobbles. */
@Singleton
class TrackingScrobbleCoordinator @Inject constructor(
    private val registry: TrackingProviderRegistry,
) {
    /**
     * The services are called side by side; returns once all have answered. A failing service is
     * logged and does not stop the others.
     */
    suspend fun scrobble(action: TrackingScrobbleAction, event: TrackingScrobbleEvent) {
        val targets = registry.authenticated()
            .filter { TrackingCapability.SCROBBLE in it.descriptor.capabilities }
        if (targets.isEmpty()) return
        coroutineScope {
            targets.forEach { provider ->
                launch {
                    try {
                        provider.scrobbler.scrobble(action, event)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Log.w(TAG, "${provider.descriptor.id.storageId} scrobble ${action.wireValue} failed", e)
                    }
                }
            }
        }
    }

    private companion object {
        const val TAG = "TrackingScrobble"
    }
}
