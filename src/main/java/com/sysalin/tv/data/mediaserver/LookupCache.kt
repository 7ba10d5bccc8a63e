package com.sysalin.tv.data.mediaserver

// Access-ordered LRU cache; the eldest entry is evicted once it grows past 300 entries.
internal class LookupCache : LinkedHashMap<ServerMatcher.LookupKey, ServerMatcher.TitleLookup>(
    /* initialCapacity = */ 16,
    /* loadFactor = */ 0.75f,
    /* accessOrder = */ true,
) {
    /**
     * Checked after every put; reads count as use, so the least recently used key goes first.
     */
    override fun removeEldestEntry(
        eldest: MutableMap.MutableEntry<ServerMatcher.LookupKey, ServerMatcher.TitleLookup>
    ): Boolean =
        size > 300
}
