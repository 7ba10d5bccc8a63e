/*
 * Builds PlaybackSettingsViewModel over real stores on LocalStoreTestProfiles, with a fake addon
 * list holding one enabled and one disabled addon. Each case calls setters, then checks what
 * PlayerSettingsDataStore holds through the view model's flow. The shown helper waits until the
 * view model emits a value equal to the store's, so every assertion reads a state both sides agree
 * on. Several cases check rules applied on write: values brought into their ranges, a connection
 * cap tied to the buffer engine, and resets to PlayerSettings defaults.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.repository.runOffMain
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.sysalin.tv.core.plugin.PluginManager
import com.sysalin.tv.core.torrent.TorrentService
import com.sysalin.tv.core.torrent.TorrentSettings
import com.sysalin.tv.data.local.DeviceLocalPlayerPreferences
import com.sysalin.tv.data.local.FrameRateMatchingMode
import com.sysalin.tv.data.local.InternalPlayerEngine
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.PlayerPreference
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.local.StreamAutoPlaySource
import com.sysalin.tv.data.local.TrailerSettingsDataStore
import com.sysalin.tv.data.repository.FakeAddonRepository
import com.sysalin.tv.data.repository.testAddon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class PlaybackSettingsViewModelTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets new profiles and stores.
     */
    private val profiles = LocalStoreTestProfiles()
    private val store = PlayerSettingsDataStore(profiles.factory, profiles.profileManager)
    private val torrentSettings = TorrentSettings(profiles.context)
    // Built after the main dispatcher is replaced, so viewModelScope runs without the main looper.
    private val viewModel by lazy {
        PlaybackSettingsViewModel(
            playerSettingsDataStore = store,
            deviceLocalPlayerPreferences = DeviceLocalPlayerPreferences(profiles.context),
            trailerSettingsDataStore = TrailerSettingsDataStore(profiles.context, profiles.factory, profiles.profileManager),
            addonRepository = FakeAddonRepository(
                listOf(testAddon("streams", "http://streams"), testAddon("off", "http://off").copy(enabled = false)),
            ),
            pluginManager = PluginManager(),
            torrentSettings = torrentSettings,
            torrentService = TorrentService(profiles.context, torrentSettings),
        )
    }

    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun tearDown() = Dispatchers.resetMain()

    /**
     * Reads the store's current value directly, bypassing the view model.
     */
    private suspend fun stored(): PlayerSettings = store.playerSettings.first()

    /** The view model's snapshot, once it shows what the store holds. */
    private suspend fun shown(): PlayerSettings {
        // The store is read first; first then suspends until the view model's flow catches up with
        // that value. It has no timeout of its own.
        val expected = stored()
        return viewModel.playerSettings.first { it == expected }!!
    }

    @Test
    fun toggleWrittenThroughViewModelIsStoredAndShown() = runOffMain {
        val before = shown()
        // Skip silence starts off, and toggleSkipSilence is given the current snapshot as the base
        // it flips.
        assertFalse(before.skipSilence)
        viewModel.toggleSkipSilence(before)
        assertTrue(shown().skipSilence)

        // Downmix only takes effect with the app's decoders first, as the audio section requires.
        viewModel.setDecoderPriority(2)
        // Decoder priority is set before the toggle, and the toggle works from a fresh snapshot so
        // it sees that change.
        viewModel.toggleDownmixEnabled(shown())
        val after = shown()
        assertTrue(after.effectiveDownmixEnabled)
        assertFalse(after.effectiveTunnelingEnabled)
    }

    @Test
    fun disableAfrAndResolutionTurnsBothOffWithoutRecursing() = runOffMain {
        // Both settings are turned on first, so the single disable call has something to clear on
        // each.
        viewModel.setFrameRateMatchingMode(FrameRateMatchingMode.START_STOP)
        viewModel.setResolutionMatchingEnabled(true)

        // One call is expected to turn both settings off; the test ends normally only if that call
        // returns.
        viewModel.disableAfrAndResolution()

        val settings = shown()
        assertEquals(FrameRateMatchingMode.OFF, settings.frameRateMatchingMode)
        assertFalse(settings.resolutionMatchingEnabled)
    }

    @Test
    fun subtitleAppearanceEditsAreStoredAndResetRestoresDefaults() = runOffMain {
        val red = Color.Red
        // The opacity action and the bold toggle are built, then invoked with the view model. An
        // opacity of 50 is expected as alpha 0.5 on the red colour's ARGB value.
        SubtitleTextOpacity(red, 50)(viewModel)
        ToggleSubtitleBold(shown().subtitleStyle)(viewModel)
        viewModel.applySubtitleSize(140)
        // A null preferred language is expected to be stored as the string "none".
        setSubtitlePreferredLanguage(viewModel, null)

        val edited = shown().subtitleStyle
        assertEquals(red.copy(alpha = 0.5f).toArgb(), edited.textColor)
        assertTrue(edited.bold)
        assertEquals(140, edited.size)
        assertEquals("none", edited.preferredLanguage)

        // Reset clears bold and returns the size to that of a fresh PlayerSettings().
        viewModel.applySubtitleAppearanceReset()
        val reset = shown().subtitleStyle
        assertFalse(reset.bold)
        assertEquals(PlayerSettings().subtitleStyle.size, reset.size)
    }

    @Test
    fun autoPlaySourcesAreTheEnabledAddonsAndTheSelectionIsStoredAsASet() = runOffMain {
        // Only the enabled addon is offered, its name upper-cased from "streams"; first waits past
        // any empty list.
        assertEquals(listOf("STREAMS"), viewModel.autoPlayAddonNames.first { it.isNotEmpty() })

        viewModel.applyStreamAutoPlaySource(StreamAutoPlaySource.SELECTED_SOURCES)
        // "Local" is not one of the addons yet is kept, so the selection is stored exactly as the
        // given set.
        viewModel.applyStreamAutoPlaySelectedAddons(setOf("STREAMS", "Local"))
        val settings = shown()
        assertEquals(StreamAutoPlaySource.SELECTED_SOURCES, settings.streamAutoPlaySource)
        assertEquals(setOf("STREAMS", "Local"), settings.streamAutoPlaySelectedAddons)
    }

    @Test
    fun thresholdsAndCountsAreReadBackWithinTheirRanges() = runOffMain {
        // Expected read-backs: 96.2 becomes 97, 1.3 becomes 1.5, 9 becomes 6, 0 becomes 1 and 20
        // becomes 10, as each setter brings its input into the stored range or step.
        viewModel.setNextEpisodeThresholdPercent(96.2f)
        viewModel.setNextEpisodeThresholdMinutesBeforeEnd(1.3f)
        viewModel.setStillWatchingEpisodeThreshold(9)
        viewModel.applyStreamReuseLastLinkCacheHours(0)
        viewModel.updateStreamAutoPlayFallbackMaxSources(20)

        val settings = shown()
        assertEquals(97f, settings.nextEpisodeThresholdPercent)
        assertEquals(1.5f, settings.nextEpisodeThresholdMinutesBeforeEnd)
        assertEquals(6, settings.stillWatchingEpisodeThreshold)
        assertEquals(1, settings.streamReuseLastLinkCacheHours)
        assertEquals(10, settings.streamAutoPlayFallbackMaxSources)
    }

    @Test
    fun parallelConnectionsAreCappedAtFourUntilTheBufferEngineIsOn() = runOffMain {
        // With the buffer engine off, 10 is stored as 4. After enableBufferEngine, the same 10 is
        // kept.
        viewModel.applyParallelConnectionCount(10)
        assertEquals(4, shown().parallelConnectionCount)

        viewModel.enableBufferEngine()
        viewModel.applyParallelConnectionCount(10)
        assertEquals(10, shown().parallelConnectionCount)

        // resetNetworkSettings is expected to restore the default connection count even after the
        // cap was lifted.
        viewModel.resetNetworkSettings()
        assertEquals(PlayerSettings().parallelConnectionCount, shown().parallelConnectionCount)
    }

    @Test
    fun playerAndEngineChoicesAreStoredAndReadBack() = runOffMain {
        viewModel.setPlayerPreference(PlayerPreference.EXTERNAL)
        // Choosing the MVP_PLAYER engine is expected to make usesExoPlayerEngine false.
        viewModel.setInternalPlayerEngine(InternalPlayerEngine.MVP_PLAYER)

        val settings = shown()
        assertEquals(PlayerPreference.EXTERNAL, settings.playerPreference)
        assertFalse(settings.usesExoPlayerEngine)
    }
}
