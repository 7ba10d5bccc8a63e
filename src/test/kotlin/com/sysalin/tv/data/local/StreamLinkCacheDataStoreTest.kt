/*
 * Checks the per-profile stream link cache: a saved link is returned while its age is within
 * maxAgeMs, and null once it is older or has been removed.
 */
package com.sysalin.tv.data.local

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamLinkCacheDataStoreTest {
    @Test
    fun aLinkIsReturnedUntilItExpiresOrIsRemoved() = runBlocking {
        val profiles = LocalStoreTestProfiles()
        val cache = StreamLinkCacheDataStore(profiles.factory, profiles.profileManager)
        val link = CachedStreamLink(url = "http://127.0.0.1/v.mkv", infoHash = "abc", fileIdx = 2, cachedAtMs = 1_000L)
        cache.save("tt1:1:2", link)

        // At 1400 the link's age is 1400 - 1000 = 400, within 500. At 1600 its age is 600, so get
        // returns null.
        assertEquals(link, cache.get("tt1:1:2", maxAgeMs = 500L, nowMs = 1_400L))
        assertNull(cache.get("tt1:1:2", maxAgeMs = 500L, nowMs = 1_600L))
        cache.remove("tt1:1:2")
        assertNull(cache.get("tt1:1:2", maxAgeMs = 500L, nowMs = 1_400L))
    }
}
