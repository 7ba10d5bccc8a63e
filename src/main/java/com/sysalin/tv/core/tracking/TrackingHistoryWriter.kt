package com.sysalin.tv.core.tracking

/** Writes watched titles and episodes to a service's history. Writers skip profiles not signed in. */
interface TrackingHistoryWriter {
    val providerId: TrackingProviderId

    suspend fun addToHistory(profileId: Int, items: List<TrackingHistoryItem>): TrackingMutationResult

    suspend fun removeFromHistory(profileId: Int, items: List<TrackingMediaReference>): TrackingMutationResult
}
