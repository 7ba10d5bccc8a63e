/*
 * Maps each upstream profile id to a flow, then forwards that flow downstream. A matching bound
 * profileId selects the repository's active progress provider flow; any other id selects a flow of
 * a single null.
 */
package com.sysalin.tv.data.repository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class ProfileProgressFlatMapLatest(
    private val profileId: Int,
    private val repository: WatchProgressRepositoryImpl,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        val isMatchingProfile = (value as Number).toInt() == profileId
        val flow = if (isMatchingProfile) {
            repository.activeProgressProviderFlow()
        } else {
            flowOf(null)
        }
        collector.emitAll(flow)
    }
}
