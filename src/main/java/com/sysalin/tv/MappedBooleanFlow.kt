/*
 * Presents an untyped flow as a Flow<Boolean> on the caller's coroutine.
 */
package com.sysalin.tv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedBooleanFlow(private val upstream: Flow<Any>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect wraps the collector in MapCollector, so a non-Boolean value throws
        // ClassCastException here.
        upstream.collect(MapCollector(collector))
    }
}
