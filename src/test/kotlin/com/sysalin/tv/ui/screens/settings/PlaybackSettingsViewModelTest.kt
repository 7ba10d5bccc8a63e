package com.sysalin.tv.ui.screens.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.sysalin.tv.core.plugin.PluginManager
import com.sysalin.tv.core.torrent.TorrentService
import com.sysalin.tv.core.torrent.TorrentSettings
import com.sysalin.tv.data.local.DeviceLocalPlayerPreferences
import com.sysalin.tv.data.local.FrameRateMatchingMode
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.local.TrailerSettingsDataStore
import com.sysalin.tv.domain.repository.AddonRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
import java.lang.reflect.Proxy

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class PlaybackSettingsViewModelTest {
    private val profiles = LocalStoreTestProfiles()
    private val store = PlayerSettingsDataStore(profiles.factory, profiles.profileManager)
    private val torrentSettings = TorrentSettings(profiles.context)
    // Built after the main dispatcher is replaced, so viewModelScope runs without the main looper.
    private val viewModel by lazy {
        PlaybackSettingsViewModel(
            playerSettingsDataStore = store,
            deviceLocalPlayerPreferences = DeviceLocalPlayerPreferences(profiles.context),
            trailerSettingsDataStore = TrailerSettingsDataStore(profiles.context, profiles.factory, profiles.profileManager),
            addonRepository = noAddons,
            pluginManager = PluginManager(),
            torrentSettings = torrentSettings,
            torrentService = TorrentService(profiles.context, torrentSettings),
        )
    }

    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun tearDown() = Dispatchers.resetMain()

    private suspend fun stored(): PlayerSettings = store.playerSettings.first()

    /** The view model's snapshot, once it shows what the store holds. */
    private suspend fun shown(): PlayerSettings {
        val expected = stored()
        return viewModel.playerSettings.first { it == expected }!!
    }

    @Test
    fun toggleWrittenThroughViewModelIsStoredAndShown() = runBlocking {
        val before = shown()
        assertFalse(before.skipSilence)
        viewModel.toggleSkipSilence(before)
        assertTrue(shown().skipSilence)

        // Downmix only takes effect with the app's decoders first, as the audio section requires.
        viewModel.setDecoderPriority(2)
        viewModel.toggleDownmixEnabled(shown())
        val after = shown()
        assertTrue(after.effectiveDownmixEnabled)
        assertFalse(after.effectiveTunnelingEnabled)
    }

    @Test
    fun disableAfrAndResolutionTurnsBothOffWithoutRecursing() = runBlocking {
        viewModel.setFrameRateMatchingMode(FrameRateMatchingMode.START_STOP)
        viewModel.setResolutionMatchingEnabled(true)

        viewModel.disableAfrAndResolution()

        val settings = shown()
        assertEquals(FrameRateMatchingMode.OFF, settings.frameRateMatchingMode)
        assertFalse(settings.resolutionMatchingEnabled)
    }

    @Test
    fun subtitleAppearanceEditsAreStoredAndResetRestoresDefaults() = runBlocking {
        val red = Color.Red
        SubtitleTextOpacity(red, 50)(viewModel)
        ToggleSubtitleBold(shown().subtitleStyle)(viewModel)
        viewModel.applySubtitleSize(140)
        setSubtitlePreferredLanguage(viewModel, null)

        val edited = shown().subtitleStyle
        assertEquals(red.copy(alpha = 0.5f).toArgb(), edited.textColor)
        assertTrue(edited.bold)
        assertEquals(140, edited.size)
        assertEquals("none", edited.preferredLanguage)

        viewModel.applySubtitleAppearanceReset()
        val reset = shown().subtitleStyle
        assertFalse(reset.bold)
        assertEquals(PlayerSettings().subtitleStyle.size, reset.size)
    }

    /** The playback settings never read addons; any call fails the test. */
    private val noAddons = Proxy.newProxyInstance(
        AddonRepository::class.java.classLoader,
        arrayOf(AddonRepository::class.java),
    ) { _, method, _ -> error("unexpected ${method.name}") } as AddonRepository
}
