/*
 * Checks that the scrobble coordinator sends one event to the registered providers, skipping
 * providers that are signed out and carrying on past a provider that throws. FakeProvider records
 * each call into the shared received list as storage id, action wire value and progress percent,
 * and can throw after recording.
 */
package com.sysalin.tv.core.tracking

import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingScrobbleCoordinatorTest {
    /**
     * Every fake appends to this list inside synchronized, so the fakes can safely be called
     * concurrently.
     */
    private val received = mutableListOf<String>()

    private inner class FakeProvider(
        id: TrackingProviderId,
        signedIn: Boolean,
        capabilities: Set<TrackingCapability> = setOf(TrackingCapability.SCROBBLE),
        private val failure: Exception? = null,
    ) : TrackingProvider {
        override val descriptor = TrackingProviderDescriptor(id, id.name, capabilities)
        override val isAuthenticated: StateFlow<Boolean> = MutableStateFlow(signedIn)
        override val scrobbler = object : TrackingScrobbler {
            override val providerId = id
            override suspend fun scrobble(action: TrackingScrobbleAction, event: TrackingScrobbleEvent) {
                synchronized(received) { received += "${id.storageId}:${action.wireValue}:${event.progressPercent}" }
                // The fake throws only after recording, so a failing provider still appears in
                // received.
                failure?.let { throw it }
            }
        }
    }

    @Test
    fun scrobbleGoesToEachSignedInProviderThatScrobbles() = runBlocking {
        val coordinator = TrackingScrobbleCoordinator(
            TrackingProviderRegistry(
                setOf(
                    FakeProvider(TrackingProviderId.TRAKT, signedIn = true, failure = IOException("offline")),
                    FakeProvider(TrackingProviderId.SIMKL, signedIn = false),
                    FakeProvider(TrackingProviderId.MDBLIST, signedIn = true),
                ),
            ),
        )
        val movie = TrackingMediaReference(TrackingMediaKind.MOVIE, parseTrackingExternalIds("tt0000001"))

        // Trakt failing does not keep MDBList from getting the event, and nothing is thrown.
        coordinator.scrobble(TrackingScrobbleAction.STOP, TrackingScrobbleEvent(movie, 95.0))

        // The assertion compares sets, because the test does not fix the order in which providers
        // are called.
        assertEquals(setOf("trakt:stop:95.0", "mdblist:stop:95.0"), received.toSet())
    }
}
