/*
 * For each upstream profile id, resets the repository's per-profile caches when the id differs
 * from lastHydratedProfileId. It then follows the active progress provider flow and passes each
 * provider to getAllProgressFlatMapLatest, which does the emitting.
 */
package com.sysalin.tv.data.repository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

class SpecialFlatMapLatest(
    private val repository: WatchProgressRepositoryImpl,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        val profileId = (value as Number).toInt()
        val lastProfileId = repository.lastHydratedProfileId
        // Profile changed: drop metadata and hydration state belonging to the new profile id
        if (lastProfileId != profileId) {
            // Storing the id first means a repeated emission of the same profile id skips the
            // reset entirely.
            repository.lastHydratedProfileId = profileId
            repository.metadataState.value = emptyMap()
            // Both collections are locked on themselves here, so any other code that touches them
            // needs the same monitors.
            synchronized(repository.hydratedProgressKeys) {
                repository.hydratedProgressKeys.removeAll(ProfileMatchFilter(profileId))
            }
            synchronized(repository.metadataAttempts) {
                repository.metadataAttempts.keys.removeAll(ProfileMatchFilterAlt(profileId))
            }
        }
        val providerFlow = repository.activeProgressProviderFlow()
        // transformLatest cancels the previous provider's work as soon as a new provider arrives.
        val flow = providerFlow.transformLatest { provider -> repository.getAllProgressFlatMapLatest(this, provider, profileId) }
        collector.emitAll(flow)
    }
}
