package com.sysalin.tv.core.tracking

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/** The tracking services of the app, in [TrackingProviderId] order. */
@Singleton
class TrackingProviderRegistry @Inject constructor(
    providers: Set<@JvmSuppressWildcards TrackingProvider>,
) {
    val providers: List<TrackingProvider> = providers.sortedBy { it.descriptor.id.ordinal }

    fun provider(id: TrackingProviderId): TrackingProvider? = providers.firstOrNull { it.descriptor.id == id }

    /** The services the active profile is signed in to right now. */
    fun authenticated(): List<TrackingProvider> = providers.filter { it.isAuthenticated.value }
}

@Singleton
class TrackingProgressProviderRegistry @Inject constructor(
    providers: Set<@JvmSuppressWildcards TrackingProgressProvider>,
) {
    val providers: List<TrackingProgressProvider> = providers.sortedBy { it.providerId.ordinal }

    fun provider(id: TrackingProviderId?): TrackingProgressProvider? = providers.firstOrNull { it.providerId == id }

    /**
     * The provider of the selected source while the profile is signed in to it; null (local
     * progress) when no source is selected, it is unknown, or it is signed out.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun active(source: Flow<TrackingProviderId?>): Flow<TrackingProgressProvider?> =
        source.distinctUntilChanged().flatMapLatest { id ->
            val provider = provider(id) ?: return@flatMapLatest flowOf(null)
            provider.isAuthenticated.map { signedIn -> provider.takeIf { signedIn } }
        }.distinctUntilChanged()
}

@Singleton
class TrackingLibraryProviderRegistry @Inject constructor(
    providers: Set<@JvmSuppressWildcards TrackingLibraryProvider>,
) {
    val providers: List<TrackingLibraryProvider> = providers.sortedBy { it.providerId.ordinal }

    fun provider(id: TrackingProviderId?): TrackingLibraryProvider? = providers.firstOrNull { it.providerId == id }

    /** As [TrackingProgressProviderRegistry.active], for the library. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun active(source: Flow<TrackingProviderId?>): Flow<TrackingLibraryProvider?> =
        source.distinctUntilChanged().flatMapLatest { id ->
            val provider = provider(id) ?: return@flatMapLatest flowOf(null)
            provider.isAuthenticated.map { signedIn -> provider.takeIf { signedIn } }
        }.distinctUntilChanged()
}

@Singleton
class TrackingHistoryWriterRegistry @Inject constructor(
    writers: Set<@JvmSuppressWildcards TrackingHistoryWriter>,
) {
    val writers: List<TrackingHistoryWriter> = writers.sortedBy { it.providerId.ordinal }

    fun writer(id: TrackingProviderId): TrackingHistoryWriter? = writers.firstOrNull { it.providerId == id }
}
