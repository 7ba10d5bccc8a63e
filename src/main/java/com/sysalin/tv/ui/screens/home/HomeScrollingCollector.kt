/*
 * Records each emitted Boolean as the "HomeScrolling" metrics state, and does nothing while the
 * holder has no state.
 */
package com.sysalin.tv.ui.screens.home

import androidx.metrics.performance.PerformanceMetricsState

import kotlinx.coroutines.flow.FlowCollector

internal class HomeScrollingCollector(
    private val metricsHolder: PerformanceMetricsState.Holder,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        metricsHolder.state?.putState("HomeScrolling", value.toString())
    }
}
