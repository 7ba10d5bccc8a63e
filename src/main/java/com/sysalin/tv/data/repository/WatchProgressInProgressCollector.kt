/*
 * Wraps a downstream collector: each emitted value is cast to List<WatchProgress>, and only the
 * entries whose isInProgress() returns true are passed on.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.domain.model.WatchProgress
import kotlinx.coroutines.flow.FlowCollector

class WatchProgressInProgressCollector<T>(
    private val downstream: FlowCollector<List<WatchProgress>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val all = value as List<WatchProgress>
        downstream.emit(all.filter { it.isInProgress() })
    }
}
