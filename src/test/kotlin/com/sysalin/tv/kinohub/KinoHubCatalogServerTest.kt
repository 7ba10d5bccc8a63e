/*
 * Checks that once the application has started under Robolectric, KinoHubHomeFeeds resolves a tmdb
 * id's screen backdrop to a w1280 TMDB image URL.
 */
package com.sysalin.tv.kinohub

import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.SysalinApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The local catalog server as the application's start leaves it (no TMDB key built in here). */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class)
class KinoHubCatalogServerTest : LocalServersAppTest() {
    @Test
    fun hubImageFeedsAskTmdbOnceTheAppHasStarted() = runBlocking {
        // Fetching the application context makes Robolectric create SysalinApplication before the
        // feed lookup runs.
        ApplicationProvider.getApplicationContext<SysalinApplication>()
        assertEquals(
            listOf("https://image.tmdb.org/t/p/w1280/tt9900001-backdrop.png"),
            KinoHubHomeFeeds.screenBackdrops("tmdb:990001", isSeries = false),
        )
    }
}
