/*
 * Does nothing once collected; otherwise runs the plugins to completion, then emits one Unit.
 */
package com.sysalin.tv.data.repository

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun runPluginsThenEmit(
    collector: FlowCollector<Unit>,
    hasCollected: Boolean,
    runPlugins: suspend () -> Unit
) {
    if (hasCollected) return
    runPlugins()
    collector.emit(Unit)
}
