/*
 * Indexes server items by their external-id keys. A lookup returns each item sharing any key with
 * the query, minus items whose own ids conflict with it.
 */
package com.sysalin.tv.data.mediaserver

import com.sysalin.tv.core.tracking.TrackingExternalIds

class LibraryIndex(entries: List<ServerIndexEntry>) {
    private val idsByItem = entries.associate { it.itemId to it.ids }
    private val itemsByKey = entries
        .flatMap { entry -> keys(entry.ids).map { key -> key to entry.itemId } }
        .groupBy({ it.first }, { it.second })
        .mapValues { (_, itemIds) -> itemIds.toSet() }

    /**
     * Results keep the order in which keys first match, and distinct removes items found under
     * several keys.
     */
    fun lookup(ids: TrackingExternalIds): List<String> = keys(ids)
        .flatMap { key -> itemsByKey[key].orEmpty() }
        .distinct()
        .filterNot { itemId -> idsByItem[itemId]?.conflictsWith(ids) == true }
}
