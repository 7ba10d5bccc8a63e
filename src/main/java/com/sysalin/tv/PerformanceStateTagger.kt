package com.sysalin.tv

import android.view.View
import androidx.metrics.performance.PerformanceMetricsState

/**
 * Tags the current navigation route into [PerformanceMetricsState] under the
 * "Screen" key. Does nothing while no route is known.
 */
class PerformanceStateTagger(
    private val view: View,
    private val currentRoute: String?,
) {
    suspend fun execute() {
        val holder = PerformanceMetricsState
            .getHolderForHierarchy(view)
        if (currentRoute != null) {
            // With no state in the holder, the safe call skips tagging.
            holder.state?.putState("Screen", currentRoute)
        }
    }
}
