/*
 * Tests StreamScreenViewModel over a fake StreamRepository whose flow emits Loading, then Alpha's
 * streams, then Alpha and Beta together. Gamma never appears. The addon repository lists Beta,
 * Alpha, Gamma in that order, and the player and badge settings are real profile-scoped stores.
 * The tests check that streams are listed in the user's addon order, the regex auto-play pick,
 * source chip statuses, badges from profile rules, YouTube resolution against the local servers,
 * and that with untouched settings nothing is picked.
 */
package com.sysalin.tv.ui.screens.stream

import androidx.lifecycle.SavedStateHandle
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.core.streams.StreamBadgeFilter
import com.sysalin.tv.core.streams.StreamBadgeImport
import com.sysalin.tv.core.streams.StreamBadgePresentation
import com.sysalin.tv.core.streams.StreamBadgeRules
import com.sysalin.tv.core.streams.YouTubeStreamResolver
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore
import com.sysalin.tv.data.local.StreamAutoPlayMode
import com.sysalin.tv.data.local.StreamLinkCacheDataStore
import com.sysalin.tv.data.repository.FakeAddonRepository
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.data.repository.testAddon
import com.sysalin.tv.data.repository.untouched
import com.sysalin.tv.data.repository.unused
import com.sysalin.tv.data.trailer.InAppYouTubeExtractor
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.repository.StreamRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import com.sysalin.tv.stubs.server.LocalServers
import com.sysalin.tv.ui.screens.detail.FakeProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamScreenViewModelTest {

    private val profiles = LocalStoreTestProfiles()
    private val playerSettings = PlayerSettingsDataStore(profiles.factory, profiles.profileManager)
    private val badgeSettings = StreamBadgeSettingsDataStore(profiles.factory, profiles.profileManager)

    /**
     * The torrent has only an infoHash and no URL, while both other streams carry direct URLs.
     */
    private val torrent = Stream(name = "1080p torrent", infoHash = "abc", addonName = "Alpha")
    private val alpha720 = Stream(name = "720p", url = "http://127.0.0.1:1/a720.mkv", addonName = "Alpha")
    private val beta1080 = Stream(name = "1080p", url = "http://127.0.0.1:1/b1080.mkv", addonName = "Beta")

    /** Alpha answers first, then Beta; Gamma never answers. */
    private val streams = object : StreamRepository {
        // Every parameter is ignored; each call replays the same three emissions.
        override fun getStreamsFromAllAddons(
            type: String, videoId: String, season: Int?, episode: Int?, forceRefresh: Boolean, bingeGroup: String?,
        ): Flow<NetworkResult<List<AddonStreams>>> = flow {
            val alpha = AddonStreams("Alpha", null, listOf(torrent, alpha720))
            emit(NetworkResult.Loading)
            emit(NetworkResult.Success(listOf(alpha)))
            // The second Success is cumulative: it repeats Alpha and adds Beta.
            emit(NetworkResult.Success(listOf(alpha, AddonStreams("Beta", null, listOf(beta1080)))))
        }

        // error throws IllegalStateException if the view model ever asks a single addon.
        override suspend fun getStreamsFromAddon(addon: Addon, type: String, id: String) = error("unused")
    }

    /**
     * Only the YouTube test overrides the resolver and progress; the other tests keep the
     * defaults.
     */
    private fun viewModel(youTube: YouTubeStreamResolver = untouched(), progress: WatchProgressRepository = unused()) = StreamScreenViewModel(
        profiles.context, streams,
        // The user put Beta before Alpha.
        FakeAddonRepository(listOf(testAddon("beta", "http://127.0.0.1:1/beta", "stream").copy(name = "Beta"),
            testAddon("alpha", "http://127.0.0.1:1/alpha", "stream").copy(name = "Alpha"),
            testAddon("gamma", "http://127.0.0.1:1/gamma", "stream").copy(name = "Gamma"))),
        untouched(), unused(), playerSettings, StreamLinkCacheDataStore(profiles.factory, profiles.profileManager), StreamBadgePresentation(badgeSettings), badgeSettings, untouched(),
        untouched(), progress, untouched(), untouched(), untouched(), untouched(), youTube,
        untouched(), unused(), untouched(), untouched(), untouched(), untouched(), untouched(),
        profiles.profileManager,
        SavedStateHandle(mapOf("contentType" to "movie", "videoId" to "tt0000001", "title" to "Test")),
    )


    @Test
    fun streamsFromTwoAddonsListedAndOneAutoPlayed() {
        runBlocking {
            // The regex "1080" matches both "1080p torrent" and Beta's "1080p".
            playerSettings.setStreamAutoPlayMode(StreamAutoPlayMode.REGEX_MATCH)
            playerSettings.setStreamAutoPlayRegex("1080")
            // No timeout: auto-play waits for every source, then picks.
            playerSettings.setStreamAutoPlayTimeoutSeconds(0)
        }
        val vm = viewModel()
        // Polls until the view model has chosen a stream to auto-play.
        awaitUntil { vm.uiState.value.directAutoPlayStream != null }
        val state = vm.uiState.value
        // Listed in the user's addon order.
        assertEquals(listOf(beta1080, torrent, alpha720), state.allStreams)
        // The uncached torrent also says 1080 but cannot play without a debrid service.
        assertEquals(beta1080, state.directAutoPlayStream)
        // Gamma ends as ERROR because the flow completes with no Gamma entry.
        assertEquals(
            mapOf("Beta" to SourceChipStatus.SUCCESS, "Alpha" to SourceChipStatus.SUCCESS, "Gamma" to SourceChipStatus.ERROR),
            state.sourceChips.associate { it.name to it.status },
        )
    }

    @Test
    fun streamsCarryTheBadgesOfTheProfilesRules() {
        runOffMain {
            badgeSettings.rules.first()
            // One badge, FHD, for streams whose text matches "1080p".
            badgeSettings.setRules(StreamBadgeRules(listOf(StreamBadgeImport(filters = listOf(StreamBadgeFilter(name = "FHD", pattern = "1080p"))))))
        }
        val vm = viewModel()
        awaitUntil { vm.uiState.value.allStreams.size == 3 }
        // In listed order Beta 1080p, torrent 1080p, Alpha 720p, the badges are [FHD], [FHD], [].
        assertEquals(listOf(listOf("FHD"), listOf("FHD"), emptyList()), vm.uiState.value.allStreams.map { s -> s.badges.map { it.name } })
        assertTrue(vm.uiState.value.hasBadgeRules)
        // Clears the rules back to an empty set after the assertions.
        runOffMain { badgeSettings.setRules(StreamBadgeRules()) }
    }

    @Test
    fun aYouTubeStreamPlaysFromTheUrlsItsVideoAndSoundResolveTo() {
        LocalServers.start()
        try {
            // Uses a real resolver with InAppYouTubeExtractor over the local servers, and
            // FakeProgress instead of the default progress repository.
            val vm = viewModel(YouTubeStreamResolver(InAppYouTubeExtractor(OkHttpClient())), FakeProgress())
            var played: Stream? = null
            // The stream has only a ytId; the callback receives the stream after it is resolved.
            vm.play(Stream(name = "YouTube", ytId = "StaticBloom"), profiles.context) { stream, _ -> played = stream }
            awaitUntil { played != null }
            // Video and sound resolve to the same local file, the video with ?part=video added.
            assertTrue(played!!.url!!.endsWith("/addons/files/media/tt9900005.wav?part=video"))
            assertTrue(played!!.audioUrl!!.endsWith("/addons/files/media/tt9900005.wav"))
        } finally {
            LocalServers.stop()
        }
    }

    @Test
    fun manualModeListsWithoutPicking() {
        val vm = viewModel()
        // Nothing is written to the auto-play settings here. Once loading ends with all three
        // streams listed, there must be no pick.
        awaitUntil { !vm.uiState.value.isLoading && vm.uiState.value.allStreams.size == 3 }
        assertEquals(null, vm.uiState.value.directAutoPlayStream)
    }
}
