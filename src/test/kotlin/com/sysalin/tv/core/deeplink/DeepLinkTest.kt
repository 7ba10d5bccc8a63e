/*
 * Covers DeepLinkParser on sample strings and DeepLinkHandler.installAddon over a
 * FakeAddonRepository. The parser maps app links, stremio links and https manifest URLs to
 * AppDeepLink values, and returns null for incomplete or foreign ones. The handler fetches the
 * manifest and adds plain addons. Addons with a player resource are left pending in
 * TrackingAddonConsentController instead of being added, and a fetch error becomes Failed with its
 * message.
 */
package com.sysalin.tv.core.deeplink

import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.data.repository.TrackingAddonConsentController
import com.sysalin.tv.domain.deeplink.AppDeepLink
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.AddonResource
import com.sysalin.tv.domain.repository.AddonRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    @Test
    fun linksParseToTheirDestinations() {
        assertEquals(AppDeepLink.Party("ABC123"), DeepLinkParser.parse("sysalin://party/ABC123"))
        assertEquals(AppDeepLink.Meta(type = "series", id = "tt0944947"), DeepLinkParser.parse("sysalin://detail/series/tt0944947"))
        assertEquals(AppDeepLink.Meta(type = "movie", id = "tt1"), DeepLinkParser.parse("stremio:///detail/movie/tt1"))
        // Surrounding spaces are ignored.
        assertEquals(AppDeepLink.LiveTv, DeepLinkParser.parse(" sysalin://live "))
        // A stremio link with a host becomes an https manifest address on that host.
        assertEquals(
            AppDeepLink.AddonInstall("https://addon.example/abc/manifest.json"),
            DeepLinkParser.parse("stremio://addon.example/abc/manifest.json"),
        )
        // The url parameter is percent-decoded, and its own query survives.
        assertEquals(
            AppDeepLink.AddonInstall("https://addon.example/manifest.json?x=1"),
            DeepLinkParser.parse("sysalin://addon?url=https%3A%2F%2Faddon.example%2Fmanifest.json%3Fx%3D1"),
        )
        assertEquals(
            AppDeepLink.AddonInstall("https://addon.example/manifest.json"),
            DeepLinkParser.parse("https://addon.example/manifest.json"),
        )
        // Each should give null: an empty party code, a missing id, a non-http url parameter, an
        // https page that is no manifest, an unknown scheme and plain text. Passing the input as
        // the message names the failing case.
        listOf(
            "sysalin://party/",
            "sysalin://detail/movie",
            "sysalin://addon?url=javascript:alert(1)",
            "https://example.com/page",
            "market://details?id=x",
            "not a link",
        ).forEach { assertNull(it, DeepLinkParser.parse(it)) }
    }

    @Test
    fun installAddsPlainAddonsAndAsksConsentForTrackingOnes() = runBlocking {
        val plain = Addon(id = "p", name = "Plain", baseUrl = "https://plain")
        val tracker = Addon(
            id = "t",
            name = "Tracker",
            baseUrl = "https://tracker",
            resources = listOf(AddonResource(name = "player")),
        )
        // URLs not in this map get an Error from fetchAddon.
        val repository = FakeAddonRepository(
            mapOf(
                "https://plain/manifest.json" to NetworkResult.Success(plain),
                "https://tracker/manifest.json" to NetworkResult.Success(tracker),
                "https://down/manifest.json" to NetworkResult.Error("Not Found", 404),
            ),
        )
        val consent = TrackingAddonConsentController(repository)
        // The handler and the consent controller share the fake, so added shows every add made by
        // either.
        val handler = DeepLinkHandler(repository, consent, ApplicationProvider.getApplicationContext())

        val installed = handler.installAddon("https://plain/manifest.json")
        assertEquals(DeepLinkInstallResult.Installed("Installed Plain"), installed)
        assertEquals(listOf("https://plain/manifest.json"), repository.added)

        val tracking = handler.installAddon("https://tracker/manifest.json")
        assertTrue(tracking is DeepLinkInstallResult.ConsentRequired)
        // Still one entry: the tracking addon waits in consent.pending and is not added.
        assertEquals(listOf("https://plain/manifest.json"), repository.added)
        assertEquals("https://tracker/manifest.json", consent.pending.value?.installUrl)

        // The 404 result's message becomes the Failed text.
        assertEquals(DeepLinkInstallResult.Failed("Not Found"), handler.installAddon("https://down/manifest.json"))
    }

    /**
     * Records the URLs passed to addAddon; order and enable calls change nothing, and no addons
     * are listed.
     */
    private class FakeAddonRepository(
        private val manifests: Map<String, NetworkResult<Addon>>,
    ) : AddonRepository {
        val added = mutableListOf<String>()

        override fun getInstalledAddons(): Flow<List<Addon>> = flowOf(emptyList())

        override suspend fun fetchAddon(url: String): NetworkResult<Addon> =
            manifests[url] ?: NetworkResult.Error("unknown")

        override suspend fun addAddon(url: String) {
            added += url
        }

        override suspend fun setAddonOrder(urls: List<String>) = Unit

        override suspend fun setAddonEnabled(url: String, enabled: Boolean) = Unit
    }
}
