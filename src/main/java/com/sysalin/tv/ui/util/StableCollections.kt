package com.sysalin.tv.ui.util

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable

/**
 * A read-only list that Compose treats as stable, so a composable taking it can skip when the
 * same instance comes back. It reads like the list it wraps.
 */
@Immutable
class StableList<T>(val list: List<T>) : List<T> by list {
    override fun equals(other: Any?): Boolean = other is StableList<*> && other.list == list || other is List<*> && other == list
    override fun hashCode(): Int = list.hashCode()
    override fun toString(): String = list.toString()
}

/** A read-only map that Compose treats as stable. */
@Immutable
class StableMap<K, V>(val map: Map<K, V>) {
    operator fun get(key: K): V? = map[key]
    override fun equals(other: Any?): Boolean = other is StableMap<*, *> && other.map == map
    override fun hashCode(): Int = map.hashCode()
    override fun toString(): String = map.toString()
}

/** Holds a value (often a mutable one) behind a reference Compose treats as stable. */
@Stable
class StableRef<T>(val value: T)

fun <T> List<T>.asStable(): StableList<T> = this as? StableList<T> ?: StableList(this)

fun <K, V> Map<K, V>.asStable(): StableMap<K, V> = StableMap(this)
