package com.sysalin.tv

import kotlinx.coroutines.flow.FlowCollector

// Casts each upstream value to a Boolean before passing it downstream.
internal class MapCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // Throws ClassCastException if upstream emits anything other than a Boolean.
        downstream.emit(value as Boolean)
    }
}
