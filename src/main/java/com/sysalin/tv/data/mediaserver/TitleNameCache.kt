package com.sysalin.tv.data.mediaserver

// Access-ordered LRU cache; the eldest entry is evicted once it grows past 200 entries.
internal class TitleNameCache : LinkedHashMap<String, ServerMatcher.TitleName>(16, 0.75f, true) {
    /**
     * Checked after each put; reading an entry makes it most recent.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ServerMatcher.TitleName>): Boolean =
        size > 200
}
