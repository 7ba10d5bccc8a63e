/*
 * Checks how supportsResource and supportsStreamResource decide whether an addon serves a resource
 * for a type and id. A resource's own types and prefixes apply when it has them; otherwise the
 * addon's apply. An empty prefix list accepts any id, and a resource the addon does not list is
 * never supported.
 */
package com.sysalin.tv.core.streams

import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.AddonResource
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AddonResourceSupportTest {
    @Test
    fun resourcesTakeTheirOwnTypesAndPrefixesElseTheAddons() {
        val addon = Addon(
            id = "a",
            name = "A",
            baseUrl = "https://a",
            types = listOf("movie", "series"),
            idPrefixes = listOf("tt"),
            resources = listOf(
                AddonResource(name = "stream"),
                AddonResource(name = "subtitles", types = listOf("Series"), idPrefixes = listOf("kitsu:")),
                AddonResource(name = "meta", types = listOf("movie"), idPrefixes = emptyList()),
            ),
        )
        // The stream resource sets neither list, so the addon's types (movie, series) and prefix
        // (tt) apply.
        assertTrue(supportsStreamResource(addon, "series", "tt123:1:2"))
        assertFalse(supportsStreamResource(addon, "series", "kitsu:1:2"))
        assertFalse(supportsStreamResource(addon, "tv", "tt123"))
        // The subtitles resource lists "Series" and the request says "series", so the type
        // comparison ignores case. Its own kitsu: prefix replaces the addon's tt.
        assertTrue(supportsResource(addon, "subtitles", "series", "kitsu:1:2"))
        assertFalse(supportsResource(addon, "subtitles", "movie", "kitsu:1"))
        // meta's own empty prefix list lets any id through; it does not fall back to the addon's
        // tt.
        assertTrue(supportsResource(addon, "meta", "movie", "anything"))
        assertFalse(supportsResource(addon, "catalog", "movie", "tt1"))
        // With no resources at all, no stream is supported.
        assertFalse(supportsStreamResource(addon.copy(resources = emptyList()), "movie", "tt1"))
    }
}
