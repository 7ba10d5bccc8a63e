/*
 * Drives PlayerRuntimeController under Robolectric on SDK 35, playing the local addon's media
 * files served by LocalServers. It covers renderer setup, resume, the VOD cache, redirect headers,
 * auto-skip, episode stepping, source fallback, expired cached links, subtitle retiming, party
 * sync, chapters, background release and the mpv engine. Each test builds a controller through
 * controller(), starts a URL, then polls with awaitMain while the main looper runs, and ends with
 * onCleared. setUp starts the servers and a main-thread scope for each test; tearDown cancels the
 * scope and stops the servers.
 */
package com.sysalin.tv.ui.screens.player

import android.content.Context
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Player
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.party.PartyAction
import com.sysalin.tv.core.party.PartyMedia
import com.sysalin.tv.core.party.PartyNotice
import com.sysalin.tv.core.party.PartyRepository
import com.sysalin.tv.core.party.partyMember
import com.sysalin.tv.data.local.AutoSkipSegmentType
import com.sysalin.tv.data.local.FrameRateMatchingMode
import com.sysalin.tv.data.local.InternalPlayerEngine
import com.sysalin.tv.data.local.CachedInProgressItem
import com.sysalin.tv.data.local.CachedNextUpItem
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.StreamLinkCacheDataStore
import com.sysalin.tv.data.local.CachedStreamLink
import com.sysalin.tv.data.local.NightMode
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.data.repository.SkipInterval
import com.sysalin.tv.data.repository.untouched
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.libass.media.effect.AssVideoRendererWrapper
import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.StreamBehaviorHints
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.domain.model.Subtitle
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.domain.repository.StreamRepository
import com.sysalin.tv.domain.repository.SubtitleRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import com.sysalin.tv.stubs.server.LocalServers
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncResolvedTimeline
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncTimelineRetimeResult
import java.time.Duration
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.text.font.FontStyle
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import com.sysalin.tv.core.tracking.TrackingCapability
import com.sysalin.tv.core.tracking.TrackingProvider
import com.sysalin.tv.core.tracking.TrackingProviderDescriptor
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.core.tracking.TrackingProviderRegistry
import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import com.sysalin.tv.core.tracking.TrackingScrobbleCoordinator
import com.sysalin.tv.core.tracking.TrackingScrobbleEvent
import com.sysalin.tv.core.tracking.TrackingScrobbler
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PlayerRuntimeControllerTest {
    /**
     * Every test builds its URLs from this base, for example "$media/tt9900001.wav"; the tests
     * treat each file as six seconds long.
     */
    private lateinit var media: String
    /**
     * The SupervisorJob keeps one failing child from cancelling the others.
     * Dispatchers.Main.immediate runs on Robolectric's main looper, so launched work advances only
     * while the looper is idled, as awaitMain does.
     */
    private lateinit var scope: CoroutineScope
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is lazy, so the store is built only when something reads it: the expired-link test, or
     * the controller calling its link-cache provider.
     */
    private val linkCache by lazy { LocalStoreTestProfiles().let { StreamLinkCacheDataStore(it.factory, it.profileManager) } }

    @Before
    fun setUp() {
        // The local addon's files (LocalServers): a six-second WAV per title.
        media = LocalServers.start() + "/addons/files/media"
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    }

    @After
    fun tearDown() {
        scope.cancel()
        LocalServers.stop()
    }

    /**
     * The party, meta and scrobble providers default to lambdas that throw "not used". A test that
     * leaves them out therefore fails loudly if the controller ever asks for them. The skip-intro
     * and event-dispatcher providers always throw. Streams default to NoStreams, and settings
     * reach the controller as currentPlayerSettingsForReport.
     */
    private fun controller(
        settings: PlayerSettings = PlayerSettings(),
        navigationArgs: PlayerNavigationArgs = PlayerNavigationArgs(title = "Test"),
        party: () -> PartyRepository = { error("not used") },
        meta: () -> MetaRepository = { error("not used") },
        streams: StreamRepository = NoStreams,
        scrobbles: () -> TrackingScrobbleCoordinator = { error("not used") },
    ) = PlayerRuntimeController(
        context = context,
        scope = scope,
        navigationArgs = navigationArgs,
        watchProgressRepository = NoProgress,
        streamRepository = streams,
        subtitleRepository = NoSubtitles,
        skipIntroRepositoryProvider = { error("not used") },
        // A stream with a url needs no debrid service: the resolver hands it back as it is.
        directDebridResolverProvider = { untouched() },
        streamLinkCacheDataStoreProvider = { linkCache },
        partyProvider = party,
        trackingScrobbleCoordinatorProvider = scrobbles,
        addonEventDispatcherProvider = { error("not used") },
        // Builds the scrobble item of a title's playback from its ids alone.
        externalPlaybackTrackerProvider = { untouched() },
        metaRepositoryProvider = meta,
        currentPlayerSettingsForReport = settings,
    )

    /**
     * Runs the main looper (where ExoPlayer reports) until [done] or the timeout. The looper's
     * clock is advanced too: ExoPlayer's playback thread schedules its work by that clock.
     */
    private fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // Unlike a throwing wait, this one simply returns when the deadline passes. Callers
        // therefore repeat the condition as an assertion afterwards so that a timeout still fails.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) {
            // Each round advances the looper clock by 10 ms, then sleeps 5 ms of real time so that
            // ExoPlayer's playback thread can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    @Test
    fun theStopScrobbleGoesOutAsThePlayerClosesAfterItsScopeHasEnded() {
        // The list is copy-on-write because the scrobbler appends to it while awaitMain and the
        // assertions read it from the test thread.
        val actions = java.util.concurrent.CopyOnWriteArrayList<TrackingScrobbleAction>()
        // This provider declares only the SCROBBLE capability and is always signed in. Its
        // scrobbler records each action and does nothing else.
        val trakt = object : TrackingProvider {
            override val descriptor = TrackingProviderDescriptor(TrackingProviderId.TRAKT, "Trakt", setOf(TrackingCapability.SCROBBLE))
            override val isAuthenticated = MutableStateFlow(true)
            override val scrobbler = object : TrackingScrobbler {
                override val providerId = TrackingProviderId.TRAKT
                override suspend fun scrobble(action: TrackingScrobbleAction, event: TrackingScrobbleEvent) {
                    actions += action
                }
            }
        }
        val coordinator = TrackingScrobbleCoordinator(TrackingProviderRegistry(setOf(trakt)))
        val controller = controller(
            navigationArgs = PlayerNavigationArgs(title = "Test", contentId = "tt9900001", contentType = "movie"),
            scrobbles = { coordinator },
        )
        controller.startPlayback("$media/tt9900001.wav", emptyMap())
        awaitMain { TrackingScrobbleAction.START in actions }
        // The view model's scope has ended by the time it tells the controller it is cleared.
        scope.cancel()
        controller.onCleared()
        awaitMain { TrackingScrobbleAction.STOP in actions }
        // PAUSE actions are filtered out, and exactly one START followed by one STOP must remain.
        assertEquals(listOf(TrackingScrobbleAction.START, TrackingScrobbleAction.STOP), actions.filter { it != TrackingScrobbleAction.PAUSE })
    }

    @Test
    fun servedMediaFileReachesReady() {
        val controller = controller()
        controller.startPlayback("$media/tt9900001.wav", emptyMap())
        // The file lasts 6 s: by the time the looper is looked at it may already have played out.
        val readyOrPlayed = setOf(Player.STATE_READY, Player.STATE_ENDED)
        awaitMain { controller.exoPlayer?.playbackState in readyOrPlayed }

        assertTrue(controller.exoPlayer?.playbackState in readyOrPlayed)
        assertNull(controller.uiState.value.error)
        // 6_000 ms is the full length of the file, read after the player has loaded it.
        assertEquals(6_000L, controller.currentPlaybackDurationMs())
        controller.onCleared()
    }

    @Test
    fun playbackRunsThroughTheAppsRenderersFactory() {
        // The sound plays through the speed-aware sink (gain and night mode on; the FFmpeg stand-in,
        // first in line, decodes it), the MediaCodec audio renderer is the speed-aware one, and every
        // text renderer is wrapped for the subtitle and audio delays; with libass on its overlay (the
        // default), the video renderers report to the overlay's frame-time mapper.
        val controller = controller(PlayerSettings(audioAmplificationDb = 6, nightMode = NightMode.MEDIUM))
        controller.startPlayback("$media/tt9900001.wav", emptyMap())
        // Waiting until the position passes 500 ms ensures that audio really flowed through the
        // renderers before they are inspected.
        awaitMain { (controller.currentPlaybackPositionMs() ?: 0L) > 500L }
        val player = controller.exoPlayer!!
        val renderers = (0 until player.rendererCount).map { player.getRenderer(it) }

        assertTrue((controller.currentPlaybackPositionMs() ?: 0L) > 500L)
        assertTrue(renderers.any { it is PlaybackSpeedAwareAudioRenderer })
        // Both conditions are needed: at least one text renderer must exist, and every one of them
        // must be a SubtitleOffsetRenderer. The video check on the next line uses
        // AssVideoRendererWrapper in the same way.
        assertTrue(renderers.filter { it.trackType == C.TRACK_TYPE_TEXT }.let { text -> text.isNotEmpty() && text.all { it is SubtitleOffsetRenderer } })
        assertTrue(renderers.filter { it.trackType == C.TRACK_TYPE_VIDEO }.let { video -> video.isNotEmpty() && video.all { it is AssVideoRendererWrapper } })
        controller.onCleared()
    }

    @Test
    fun aTitleOpenedAtItsSavedPositionStartsThere() {
        // The stream screen passes the saved position (3 s of the 6 s file) as startPositionMs.
        val controller = controller(navigationArgs = PlayerNavigationArgs(title = "Test", startPositionMs = 3_000))
        controller.startPlayback("$media/tt9900001.wav", emptyMap())
        // Playback never passes through the start: no position before the saved one is seen.
        val seen = mutableListOf<Long>()
        // Every positive position seen during the wait is recorded. The wait ends only once the
        // pending resume is cleared and the position has reached 3 s.
        awaitMain {
            controller.currentPlaybackPositionMs()?.takeIf { it > 0L }?.let { seen += it }
            controller.pendingResumePositionMs == null && (controller.currentPlaybackPositionMs() ?: 0L) >= 3_000L
        }
        assertTrue((controller.currentPlaybackPositionMs() ?: 0L) >= 3_000L)
        // The window 500..2_500 ms leaves a margin on both sides: near zero before the seek
        // applies, and just below the 3 s target.
        assertTrue(seen.none { it in 500L..2_500L })
        controller.onCleared()
    }

    @Test
    fun aReplayIsReadFromTheVodCacheWhichTheClosedSessionEvictsAndForwardedHeadersKeepToTheirHost() {
        // Seeking back over what played is served by the disk cache, not the network.
        val controller = controller(PlayerSettings(vodCacheEnabled = true))
        controller.startPlayback("$media/tt9900001.wav", emptyMap())
        // Playing to the end first means the whole file has been written to the disk cache before
        // the replay starts.
        awaitMain(15_000) { controller.exoPlayer?.playbackState == Player.STATE_ENDED }
        // vodCacheBytesReadFromCache is a shared counter, so the test compares it with its value
        // before the replay rather than with zero.
        val readBefore = PlayerMediaSourceFactory.vodCacheBytesReadFromCache.get()
        controller.exoPlayer!!.seekTo(0L)
        controller.exoPlayer!!.play()
        awaitMain { PlayerMediaSourceFactory.vodCacheBytesReadFromCache.get() > readBefore }
        assertTrue(PlayerMediaSourceFactory.vodCacheBytesReadFromCache.get() > readBefore)

        // The cache is shared across players. Its keys must be present while the session is open
        // and gone after onCleared, which evicts them asynchronously, hence the wait.
        val cache = PlayerMediaSourceFactory.sharedSimpleCache!!
        assertTrue(cache.keys.isNotEmpty())
        controller.onCleared()
        awaitMain(10_000) { cache.keys.isEmpty() }
        assertTrue(cache.keys.isEmpty())

        // The stream's headers (here on its mime probe) do not follow a redirect to another host.
        MockWebServer().use { other ->
            MockWebServer().use { stream ->
                other.dispatcher = object : Dispatcher() {
                    override fun dispatch(request: RecordedRequest) = MockResponse().setHeader("Content-Type", "video/mp4")
                }
                // The stream server answers every request with a 302 to the other server, which is
                // a different host:port.
                stream.dispatcher = object : Dispatcher() {
                    override fun dispatch(request: RecordedRequest) =
                        MockResponse().setResponseCode(302).setHeader("Location", other.url("/media.mp4"))
                }
                ProbeNetworkMimeType(stream.url("/play").toString(), mapOf("Authorization" to "Bearer secret"))
                // MockWebServer's takeRequest blocks until a request arrives, so each server must
                // have been hit by the probe.
                assertEquals("Bearer secret", stream.takeRequest().getHeader("Authorization"))
                // The redirected request reached the other host without the Authorization header,
                // while the first host received it.
                assertNull(other.takeRequest().getHeader("Authorization"))
            }
        }
    }

    @Test
    fun aSegmentOfAKindSetToAutoSkipIsSkippedAsPlaybackEntersIt() {
        val controller = controller(PlayerSettings(autoSkipSegmentTypes = setOf(AutoSkipSegmentType.INTRO)))
        controller.startPlayback("$media/tt9900001.wav", emptyMap())
        // The intro opens the file: Robolectric's audio output takes a file at once, so the
        // position seen after the start can be the file's end.
        controller._uiState.update { it.copy(skipIntervals = listOf(SkipInterval(0.0, 5.5, "intro", "test"))) }
        // Playback jumps from inside the intro to its end, by a seek of the player's.
        val seeks = mutableListOf<Pair<Long, Long>>()
        // Only discontinuities with reason SEEK are recorded, so the check sees the auto-skip
        // itself and not other position jumps.
        controller.exoPlayer!!.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks += old.positionMs to new.positionMs
            }
        })
        awaitMain { seeks.isNotEmpty() }
        val (from, to) = seeks.first()
        assertTrue(from in 0L until 5_500L)
        // The seek lands exactly on the segment's end: 5.5 s becomes 5_500 ms.
        assertEquals(5_500L, to)
        controller.onCleared()
    }

    @Test
    fun anEpisodePlayedToItsEndGoesOnToTheNextEpisodeOfTheSameRelease() {
        val episodes = listOf(Video("tt9900101:1:1", "Pilot", season = 1, episode = 1), Video("tt9900101:1:2", "Call Sign", season = 1, episode = 2))
        // The meta lists two episodes of season 1, so episode 2 is the only next episode and there
        // is none after it.
        val meta = object : MetaRepository {
            override fun getMetaFromPrimaryAddon(type: String, id: String): Flow<NetworkResult<Meta>> = error("unused")
            override fun getMetaFromAllAddons(type: String, id: String, sourceAddonBaseUrl: String?): Flow<NetworkResult<Meta>> =
                flowOf(NetworkResult.Success(Meta(id = id, type = type, name = "Signal Tower", videos = episodes)))
        }
        // Episode 2's first stream is another release; the second is the playing one's (binge group "wav").
        val sameRelease = "$media/tt9900002.wav"
        // Streams are returned only for episode 2. The first is binge group "mkv"; the second is
        // "wav", which matches the bingeGroup in the navigation args.
        val streams = object : StreamRepository {
            override fun getStreamsFromAllAddons(
                type: String, videoId: String, season: Int?, episode: Int?, forceRefresh: Boolean, bingeGroup: String?,
            ): Flow<NetworkResult<List<AddonStreams>>> {
                if (videoId != "tt9900101:1:2") return emptyFlow()
                val next = listOf(
                    Stream(url = "$media/tt9900003.wav", behaviorHints = StreamBehaviorHints(bingeGroup = "mkv")),
                    Stream(url = sameRelease, behaviorHints = StreamBehaviorHints(bingeGroup = "wav")),
                )
                return flowOf(NetworkResult.Success(listOf(AddonStreams("Local", null, next))))
            }

            override suspend fun getStreamsFromAddon(addon: Addon, type: String, id: String): NetworkResult<List<Stream>> = error("unused")
        }
        // Starting at 4_500 ms of the six-second file leaves about 1.5 s to play before the end
        // triggers the next-episode step.
        val controller = controller(
            settings = PlayerSettings(streamAutoPlayNextEpisodeEnabled = true),
            navigationArgs = PlayerNavigationArgs(
                title = "Signal Tower", contentId = "tt9900101", contentType = "series", videoId = "tt9900101:1:1",
                season = 1, episode = 1, bingeGroup = "wav", startPositionMs = 4_500,
            ),
            meta = { meta },
            streams = streams,
        )
        // loadEpisodes runs before playback, so the episode list is known by the time the first
        // episode ends.
        controller.loadEpisodes()
        controller.startPlayback("$media/tt9900001.wav", emptyMap())
        awaitMain(20_000) { controller.currentEpisode == 2 && controller.exoPlayer?.playbackState == Player.STATE_READY }
        assertEquals(2, controller.uiState.value.currentEpisode)
        // The second stream wins over the first, which shows the binge group is matched rather
        // than the first stream in the list being taken.
        assertEquals(sameRelease, controller.currentStreamUrl)
        assertEquals("tt9900101:1:2", controller.currentVideoId)
        // After the step there is no episode 3 in the meta, so no next episode is offered.
        assertNull(controller.uiState.value.nextEpisode)
        controller.onCleared()
    }

    @Test
    fun anEpisodePickedWithoutAStreamOfThePlayingReleaseOpensItsStreamListWhoseStreamPlays() {
        val next = Video("tt9900101:1:2", "Call Sign", season = 1, episode = 2)
        val other = Stream(url = "$media/tt9900003.wav", behaviorHints = StreamBehaviorHints(bingeGroup = "mkv"))
        // Every request returns only the "mkv" stream, so no stream matches the playing "wav"
        // release.
        val streams = object : StreamRepository {
            override fun getStreamsFromAllAddons(
                type: String, videoId: String, season: Int?, episode: Int?, forceRefresh: Boolean, bingeGroup: String?,
            ): Flow<NetworkResult<List<AddonStreams>>> = flowOf(NetworkResult.Success(listOf(AddonStreams("Local", null, listOf(other)))))

            override suspend fun getStreamsFromAddon(addon: Addon, type: String, id: String): NetworkResult<List<Stream>> = error("unused")
        }
        val controller = controller(
            navigationArgs = PlayerNavigationArgs(
                title = "Signal Tower", contentId = "tt9900101", contentType = "series", videoId = "tt9900101:1:1",
                season = 1, episode = 1, bingeGroup = "wav",
            ),
            streams = streams,
        )
        // With autoPlay false and no matching release, the controller lists the episode's streams
        // instead of switching. The current video id therefore stays on episode 1.
        controller.playEpisode(next, autoPlay = false)
        awaitMain { controller.uiState.value.episodeStreamsVideo != null }
        assertEquals(next, controller.uiState.value.episodeStreamsVideo)
        assertEquals("tt9900101:1:1", controller.currentVideoId)
        // single() also checks that exactly one stream was listed.
        controller.playEpisodeStream(next, controller.uiState.value.episodeAllStreams.single())
        awaitMain { controller.currentVideoId == next.id }
        assertEquals(other.url, controller.currentStreamUrl)
        controller.onCleared()
    }

    @Test
    fun theNextEpisodesStreamsLoadedEarlyServeTheNextEpisodeStep() {
        val episodes = listOf(Video("tt9900101:1:1", "Pilot", season = 1, episode = 1), Video("tt9900101:1:2", "Call Sign", season = 1, episode = 2))
        val meta = object : MetaRepository {
            override fun getMetaFromPrimaryAddon(type: String, id: String): Flow<NetworkResult<Meta>> = error("unused")
            override fun getMetaFromAllAddons(type: String, id: String, sourceAddonBaseUrl: String?): Flow<NetworkResult<Meta>> =
                flowOf(NetworkResult.Success(Meta(id = id, type = type, name = "Signal Tower", videos = episodes)))
        }
        // Each streams request for episode 2 is recorded here, so the test can count fetches.
        val asked = mutableListOf<String>()
        val streams = object : StreamRepository {
            override fun getStreamsFromAllAddons(
                type: String, videoId: String, season: Int?, episode: Int?, forceRefresh: Boolean, bingeGroup: String?,
            ): Flow<NetworkResult<List<AddonStreams>>> {
                if (videoId != "tt9900101:1:2") return emptyFlow()
                asked += videoId
                val next = Stream(url = "$media/tt9900002.wav", behaviorHints = StreamBehaviorHints(bingeGroup = "wav"))
                return flowOf(NetworkResult.Success(listOf(AddonStreams("Local", null, listOf(next)))))
            }

            override suspend fun getStreamsFromAddon(addon: Addon, type: String, id: String): NetworkResult<List<Stream>> = error("unused")
        }
        val controller = controller(
            settings = PlayerSettings(preloadNextEpisodeSources = true),
            navigationArgs = PlayerNavigationArgs(
                title = "Signal Tower", contentId = "tt9900101", contentType = "series", videoId = "tt9900101:1:1",
                season = 1, episode = 1, bingeGroup = "wav",
            ),
            meta = { meta },
            streams = streams,
        )
        controller.loadEpisodes()
        // The fetch happens after loadEpisodes alone, with no playback started, because
        // preloadNextEpisodeSources is on.
        awaitMain { asked.isNotEmpty() }
        // Fetched while the first episode plays, and not asked for again by the step.
        assertEquals(listOf("tt9900101:1:2"), asked.toList())
        controller.playNextEpisode(autoPlay = false)
        awaitMain { controller.currentVideoId == "tt9900101:1:2" }
        assertEquals("$media/tt9900002.wav", controller.currentStreamUrl)
        // The list still holds one request after the step, so the step used the preloaded streams
        // instead of fetching again.
        assertEquals(listOf("tt9900101:1:2"), asked)
        controller.onCleared()
    }

    @Test
    fun mpvsSubtitleLineKeepsItsStylesAndItsPosition() {
        val controller = controller()
        val view = SysalinMpvSurfaceView(context)
        controller.attachMpvView(view)
        // The line carries ASS override tags before its text. The assertions expect them to become
        // a TOP vertical position and an italic span.
        view.mpv.setPropertyString(MPV_SUB_TEXT_PROPERTY, "{\\an8}{\\i1}Top line")
        // syncMpvStyledSubtitles is a suspend function; runBlocking waits for it to finish before
        // mpvStyledCues is read.
        runBlocking { controller.syncMpvStyledSubtitles() }
        val block = controller.mpvStyledCues.value.blocks.single()
        assertEquals(SubtitleVerticalPosition.TOP, block.vertical)
        assertEquals(FontStyle.Italic, block.text.spanStyles.single().item.fontStyle)
        controller.detachMpvView()
        controller.onCleared()
    }

    @Test
    fun errorRecoveryMovesToNextSourceAndRetries416Once() {
        // A 404 source (a title the addon lacks) falls back to the next playable source of the sources list.
        val badUrl = "$media/tt0000000.wav"
        val goodUrl = "$media/tt9900001.wav"
        val fallback = controller(PlayerSettings(streamAutoPlayFallbackOnFailure = true))
        // The source list is seeded before playback starts, so the fallback has B's stream to move
        // on to after A's fails.
        fallback._uiState.update {
            it.copy(sourceAllStreams = listOf(Stream(url = badUrl, addonName = "A"), Stream(url = goodUrl, addonName = "B")))
        }
        fallback.startPlayback(badUrl, emptyMap())
        awaitMain { fallback.currentStreamUrl == goodUrl && fallback.exoPlayer?.playbackState == Player.STATE_READY }
        assertEquals(goodUrl, fallback.currentStreamUrl)
        assertEquals(Player.STATE_READY, fallback.exoPlayer?.playbackState)
        // The addon name shown follows the stream now playing.
        assertEquals("B", fallback.uiState.value.lastActiveAddonName)
        fallback.onCleared()

        // A 416 restarts the stream from the start once; a second 416 ends in the error state. (The
        // addon serves any range, so a host that refuses every range stands in here.)
        MockWebServer().use { server ->
            server.dispatcher = object : Dispatcher() {
                // Every request gets a 416, including the retry.
                override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(416)
            }
            val ranged = controller()
            ranged.startPlayback(server.url("/range.wav").toString(), emptyMap())
            awaitMain { ranged.uiState.value.error != null }
            assertNotNull(ranged.uiState.value.error)
            // The two requests are the first attempt plus exactly one restart from the start.
            assertEquals(2, server.requestCount)
            ranged.onCleared()
        }
    }

    @Test
    fun aKeptLinkThatHasExpiredIsFetchedAgainAndDroppedFromTheCache() {
        // Harbour Lights' links stop playing at `until` (the addon answers 403): the kept one is past it.
        val expired = "$media/tt9900006.wav?until=1"
        // until is in epoch seconds. The expired link uses 1, and the fresh link uses a value 60
        // seconds from now.
        val fresh = "$media/tt9900006.wav?until=${System.currentTimeMillis() / 1000 + 60}"
        runBlocking {
            linkCache.get("tt9900006", 1L)
            // The expired link is saved with cachedAtMs set to now, so only its failure to play,
            // not its age, can drive it out of the cache.
            linkCache.save("tt9900006", CachedStreamLink(expired, addonName = "Local", filename = "tt9900006.wav", cachedAtMs = System.currentTimeMillis()))
        }
        val streams = object : StreamRepository {
            override fun getStreamsFromAllAddons(
                type: String, videoId: String, season: Int?, episode: Int?, forceRefresh: Boolean, bingeGroup: String?,
            ): Flow<NetworkResult<List<AddonStreams>>> =
                flowOf(NetworkResult.Success(listOf(AddonStreams("Local", null, listOf(Stream(url = fresh, addonName = "Local", behaviorHints = StreamBehaviorHints(filename = "tt9900006.wav")))))))

            override suspend fun getStreamsFromAddon(addon: Addon, type: String, id: String): NetworkResult<List<Stream>> = error("unused")
        }
        val controller = controller(
            navigationArgs = PlayerNavigationArgs(
                title = "Harbour Lights", contentId = "tt9900006", contentType = "movie", videoId = "tt9900006",
                addonName = "Local", filename = "tt9900006.wav",
            ),
            streams = streams,
        )
        // Playback starts on the expired link. The controller must refetch through the stream
        // repository, which returns only the fresh link.
        controller.startPlayback(expired, emptyMap())
        awaitMain(20_000) { controller.currentStreamUrl == fresh && controller.exoPlayer?.playbackState == Player.STATE_READY }
        assertEquals(fresh, controller.currentStreamUrl)
        // The expired link left the cache; the fresh one took its place.
        assertEquals(fresh, runBlocking { linkCache.get("tt9900006", 3_600_000L) }?.url)
        controller.onCleared()
    }

    @Test
    fun anAutoSyncResultMovesTheSidecarSubtitlesCuesWithoutLibass() {
        val controller = controller()
        controller.startPlayback("$media/tt9900005.wav", emptyMap())
        awaitMain { controller.exoPlayer?.playbackState == Player.STATE_READY }
        // The subtitle file sits beside the media, under /subtitles instead of /media.
        val subtitle = Subtitle(id = "eng", url = media.replace("/media", "/subtitles") + "/tt9900005.eng.srt", lang = "eng")
        controller.startSidecarAddonSubtitle(subtitle)
        awaitMain { controller.sidecarTimedCues.isNotEmpty() }
        // The first cue's start is kept so the shift can be measured against it.
        val firstStartUs = controller.sidecarTimedCues.first().startTimeUs
        // The alignment found puts the subtitle one second later.
        val timeline = AutoSyncTimelineRetimeResult(emptyList(), 1.0, 1_000.0, "test", confident = true, medianGroupResidualMs = 0.0)
        val applied = runBlocking {
            // The trailing lambda returns true, so the apply step is never refused. The result
            // reports whether the retiming was applied.
            controller.applyLibassAutoSyncResult(controller.exoPlayer!!, subtitle, subtitle, AutoSyncResolvedTimeline(subtitle.url, timeline, reused = false)) { true }
        }
        assertTrue(applied)
        // A one-second shift is 1_000_000 µs added to the cue start.
        assertEquals(firstStartUs + 1_000_000L, controller.sidecarTimedCues.first().startTimeUs)
        controller.onCleared()
    }

    @Test
    fun aGuestsPlayerFollowsTheHostsPauseAndPositionThenItsPlay() {
        // Host and guest as two devices on the local backend; the guest's player is on the party's title.
        val profiles = LocalStoreTestProfiles()
        // The backend root is the media URL cut before "/addons/"; both party members connect to
        // it.
        val backend = media.substringBefore("/addons/")
        val host = runBlocking { partyMember(backend, profiles) }
        // create and join return null when they succeed, so any error they report fails the test
        // here.
        assertNull(runBlocking { host.create(PartyMedia(type = "movie", metaId = "tt9900001", title = "Film")) })
        val guest = runBlocking { partyMember(backend, profiles) }
        assertNull(runBlocking { guest.join(host.state.value.party!!.code) })
        val player = controller(
            navigationArgs = PlayerNavigationArgs(title = "Film", contentId = "tt9900001", contentType = "movie"),
            party = { guest },
        )
        player.startPlayback("$media/tt9900001.wav", emptyMap())
        awaitMain { player.exoPlayer?.playbackState == Player.STATE_READY }
        // The sync waits for a first video frame, which this sound-only file never renders.
        player.hasRenderedFirstFrame = true
        // bindParty runs after READY and after the first-frame flag, so incoming party state is
        // applied at once.
        player.bindParty()

        host.publishPlayback(paused = true, positionMs = 3_000, rate = 1f)
        // A tolerance of 300 ms around 3_000 ms allows for playback and polling between the seek
        // and the check.
        awaitMain { !player.hasActivePlayIntent() && abs((player.currentPlaybackPositionMs() ?: 0L) - 3_000L) < 300 }
        assertFalse(player.hasActivePlayIntent())
        assertEquals(3_000.0, (player.currentPlaybackPositionMs() ?: 0L).toDouble(), 300.0)

        host.publishPlayback(paused = false, positionMs = 3_000, rate = 1f)
        awaitMain { player.hasActivePlayIntent() }
        assertTrue(player.hasActivePlayIntent())

        // The host's own seek in its player reaches the party at once, and the guest hears who made it.
        val notices = mutableListOf<PartyNotice>()
        // The collector runs in the test scope, so notices arrive only while awaitMain idles the
        // looper.
        val listening = scope.launch { guest.notices.collect { notices += it } }
        val hostPlayer = controller(navigationArgs = PlayerNavigationArgs(title = "Film", contentId = "tt9900001", contentType = "movie"), party = { host })
        hostPlayer.startPlayback("$media/tt9900001.wav", emptyMap())
        awaitMain { hostPlayer.exoPlayer?.playbackState == Player.STATE_READY }
        // The host's own seek is published to the party, and the guest's notice records Seeked as
        // the action.
        hostPlayer.seekOwn(1_000)
        awaitMain { notices.isNotEmpty() }
        assertEquals(PartyAction.Seeked, notices.first().action)
        listening.cancel()
        hostPlayer.onCleared()
        player.onCleared()
        // Ending the party keeps it from lingering on the local backend for later tests.
        host.end()
    }

    @Test
    fun chaptersOfTheFileReachTheUiState() {
        // An MP3 whose ID3 tag marks two chapters; the listener loads them on the first video frame,
        // which this sound-only file never renders, so the test loads them as READY comes.
        val controller = controller(PlayerSettings(exoChaptersEnabled = true))
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(okio.Buffer().write(mp3WithChapters())))
            controller.startPlayback(server.url("/chaptered.mp3").toString(), emptyMap())
            // Non-empty tracks mean the file has been parsed, including its ID3 tag, so its
            // chapters can be read.
            awaitMain { controller.exoPlayer?.currentTracks?.isEmpty == false }
            controller.loadExoChapters()
        }
        // Chapter starts come from the tag: 0 ms "Intro" and 2_000 ms "Story".
        assertEquals(listOf(PlayerChapter(0L, "Intro"), PlayerChapter(2_000L, "Story")), controller.uiState.value.chapters)
        controller.onCleared()
    }

    @Test
    fun frameRateMatchingLooksForTheFrameRateBeforeThePlayerPrepares() {
        val controller = controller(PlayerSettings(frameRateMatchingMode = FrameRateMatchingMode.START))
        controller.startPlayback("$media/tt9900001.wav", emptyMap())
        // The preflight probes run first: the player waits unprepared, then prepares.
        assertEquals(Player.STATE_IDLE, controller.exoPlayer?.playbackState)
        val readyOrPlayed = setOf(Player.STATE_READY, Player.STATE_ENDED)
        awaitMain { controller.exoPlayer?.playbackState in readyOrPlayed }
        assertTrue(controller.exoPlayer?.playbackState in readyOrPlayed)
        controller.onCleared()
    }

    @Test
    fun withReleaseDecoderOnBackgroundThePlayerIsLetGoAndComesBackWhereItWas() {
        val controller = controller()
        controller.releaseDecoderOnBackground = true
        controller.startPlayback("$media/tt9900001.wav", emptyMap())
        // Passing 1 s of playback gives a position to restore that differs from the start.
        awaitMain { (controller.currentPlaybackPositionMs() ?: 0L) > 1_000L }
        // Paused by the user, so the player comes back paused at its place.
        controller.userPausedManually = true
        controller.onAppBackground()
        // A null player shows the decoder was released, not just paused.
        assertNull(controller.exoPlayer)
        val left = controller.backgroundCrashSavedPositionMs
        controller.onAppForeground()
        awaitMain { controller.exoPlayer?.playbackState == Player.STATE_READY }
        // A tolerance of 500 ms covers playback before the save and after the restore.
        assertEquals(left.toDouble(), (controller.currentPlaybackPositionMs() ?: 0L).toDouble(), 500.0)
        controller.onCleared()
    }

    @Test
    fun onTheMpvEngineTheStreamIsLoadedIntoMpvOnTheViewTheScreenAttaches() {
        // The mpv stand-in plays nothing: it starts the file and ends it at once.
        val controller = controller(PlayerSettings(internalPlayerEngine = InternalPlayerEngine.MVP_PLAYER))
        controller.startPlayback("$media/tt9900001.wav", emptyMap())
        // With the mpv engine, no ExoPlayer is built, even after startPlayback.
        assertNull(controller.exoPlayer)
        assertEquals(InternalPlayerEngine.MVP_PLAYER, controller.uiState.value.internalPlayerEngine)
        val view = SysalinMpvSurfaceView(context)
        // Attaching the view is what loads the stream into mpv. The path property then holds the
        // URL passed to startPlayback.
        controller.attachMpvView(view)
        awaitMain { controller.uiState.value.isPlaybackEnded }
        assertEquals("$media/tt9900001.wav", view.mpv.getPropertyString("path"))
        assertTrue(controller.isUsingMpvEngine && controller.uiState.value.isPlaybackEnded)
        controller.detachMpvView()
        controller.onCleared()
    }

    /** An ID3v2.4 tag with CHAP frames (0–2 s "Intro", 2–4 s "Story") before 4 s of silent MPEG-1 layer III frames. */
    private fun mp3WithChapters(): ByteArray {
        // ID3v2 syncsafe integers keep 7 bits per byte with the top bit clear, for example 128
        // becomes 0,0,1,0.
        fun syncsafe(n: Int) = byteArrayOf((n shr 21 and 0x7f).toByte(), (n shr 14 and 0x7f).toByte(), (n shr 7 and 0x7f).toByte(), (n and 0x7f).toByte())
        fun int(n: Int) = java.nio.ByteBuffer.allocate(4).putInt(n).array()
        // A frame is its four-character ID, a syncsafe body size, two flag bytes, then the body.
        fun frame(id: String, body: ByteArray) = id.toByteArray() + syncsafe(body.size) + byteArrayOf(0, 0) + body
        // The CHAP body holds a null-terminated element ID, the start and end in ms, two byte
        // offsets of -1 (meaning unused), then a TIT2 title frame whose first byte, 3, marks UTF-8
        // text.
        fun chapter(id: String, startMs: Int, endMs: Int, title: String) = frame(
            "CHAP",
            "$id\u0000".toByteArray() + int(startMs) + int(endMs) + int(-1) + int(-1) + frame("TIT2", byteArrayOf(3) + title.toByteArray()),
        )
        val frames = chapter("c0", 0, 2_000, "Intro") + chapter("c1", 2_000, 4_000, "Story")
        // The header is "ID3", version 4 revision 0, no flags, then the syncsafe size of all
        // frames.
        val tag = "ID3".toByteArray() + byteArrayOf(4, 0, 0) + syncsafe(frames.size) + frames
        // 128 kbit/s at 44.1 kHz: 417-byte frames of 1152 samples.
        val audioFrame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte() }
        // 153 frames of 1152 samples are 176_256 samples, about 4.0 s at 44.1 kHz, covering both
        // chapters.
        return (0 until 153).fold(tag) { bytes, _ -> bytes + audioFrame }
    }

    /**
     * Every read yields empty lists, null or false; every write does nothing; prepareNextUpSeed
     * returns its input unchanged.
     */
    private object NoProgress : WatchProgressRepository {
        override val allProgressFlow: Flow<List<WatchProgress>> = flowOf(emptyList())
        override val watchedItems: Flow<List<WatchedItem>> = flowOf(emptyList())
        override val continueWatching: Flow<List<WatchProgress>> = flowOf(emptyList())
        override val nextUpSeeds: Flow<List<WatchProgress>> = flowOf(emptyList())
        override fun getProgress(contentId: String): Flow<WatchProgress?> = flowOf(null)
        override fun isWatched(contentId: String, videoId: String?, season: Int?, episode: Int?): Flow<Boolean> = flowOf(false)
        override fun getAllEpisodeProgress(contentId: String): Flow<Map<Pair<Int, Int>, WatchProgress>> = flowOf(emptyMap())
        override suspend fun saveProgress(progress: WatchProgress, profileId: Int?) = Unit
        override suspend fun getWatchedShowEpisodes(): Map<String, Set<Pair<Int, Int>>> = emptyMap()
        override suspend fun getShowIdSiblings(): Map<String, Set<String>> = emptyMap()
        override suspend fun prepareNextUpSeed(progress: WatchProgress): WatchProgress = progress
        override suspend fun cacheContinueWatching(inProgress: List<CachedInProgressItem>, nextUp: List<CachedNextUpItem>) = Unit
        override suspend fun dismissNextUp(key: String) = Unit
        override suspend fun removeProgress(contentId: String, season: Int?, episode: Int?) = Unit
        override suspend fun reportMarkedWatched(items: List<WatchedItem>) = Unit
        override suspend fun reportUnmarkedWatched(items: List<WatchedItem>) = Unit
    }

    /**
     * The all-addons flow completes without emitting, while a single addon answers with an empty
     * success.
     */
    private object NoStreams : StreamRepository {
        override fun getStreamsFromAllAddons(
            type: String,
            videoId: String,
            season: Int?,
            episode: Int?,
            forceRefresh: Boolean,
            bingeGroup: String?,
        ): Flow<NetworkResult<List<AddonStreams>>> = emptyFlow()

        override suspend fun getStreamsFromAddon(addon: Addon, type: String, id: String): NetworkResult<List<Stream>> =
            NetworkResult.Success(emptyList())
    }

    /**
     * Every subtitle request returns an empty list, so the only subtitles are those a test starts
     * itself.
     */
    private object NoSubtitles : SubtitleRepository {
        override suspend fun getSubtitles(
            type: String,
            id: String,
            videoHash: String?,
            videoSize: Long?,
            filename: String?,
        ): List<Subtitle> = emptyList()
    }
}
