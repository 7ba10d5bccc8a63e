/*
 * Presents a base and an overlay sibling-id map as one read-only map: an overlay value replaces
 * the base value for the same key, and overlay-only keys come after the base keys. Lookups check
 * the overlay first. Iteration keeps base key order, then adds the extra overlay keys.
 */
package com.sysalin.tv.data.mdblist

import kotlin.collections.AbstractMap
import kotlin.collections.AbstractSet

internal class OverlayShowIdSiblingsMap(
    private val base: Map<String, Set<String>>,
    private val overlay: Map<String, Set<String>>
) : AbstractMap<String, Set<String>>() {
    // Overlay-only keys are memoized once here so entries/size don't rebuild a filtered list on
    // every access.
    private val extraOverlayKeys: List<String> = overlay.keys.filter { it !in base }

    /**
     * Counts each key once, because a key in both maps is already in base.size; for example, base
     * {a,b} with overlay {b,c} gives 3.
     */
    override val size: Int = base.size + extraOverlayKeys.size

    override fun get(key: String): Set<String>? =
        overlay[key] ?: base[key]

    override fun containsKey(key: String): Boolean =
        overlay.containsKey(key) || base.containsKey(key)

    override fun isEmpty(): Boolean = size == 0

    override val entries: Set<Map.Entry<String, Set<String>>> =
        object : AbstractSet<Map.Entry<String, Set<String>>>() {
            override val size: Int
                get() = this@OverlayShowIdSiblingsMap.size

            override fun iterator(): Iterator<Map.Entry<String, Set<String>>> = iterator {
                for (entry in base) {
                    val overrideSiblings = overlay[entry.key]
                    if (overrideSiblings == null) {
                        yield(entry)
                    } else {
                        // Replaces the base value with the overlay set while keeping the key's
                        // base position.
                        yield(java.util.AbstractMap.SimpleImmutableEntry(entry.key, overrideSiblings))
                    }
                }
                for (key in extraOverlayKeys) {
                    val siblings = overlay[key] ?: continue
                    yield(java.util.AbstractMap.SimpleImmutableEntry(key, siblings))
                }
            }
        }
}
