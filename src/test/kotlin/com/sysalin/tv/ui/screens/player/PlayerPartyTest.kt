package com.sysalin.tv.ui.screens.player

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.media3.common.text.Cue
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.MainActivity
import com.sysalin.tv.R
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.party.PartyRepository
import com.sysalin.tv.core.party.partyMediaKey
import com.sysalin.tv.data.repository.SkipInterval
import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.domain.model.Subtitle
import com.sysalin.tv.stubs.server.LocalServers
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.flow.update
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The player route in the app (its Hilt graph, on the local backend of LocalServers): the controls'
 * party button opens the party panel, whose start button starts a party on the title playing; the
 * remote's keys reach the skip card, the panels and the views of the More dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PlayerPartyTest : LocalServersAppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun thePartyButtonOpensThePanelWhoseStartButtonStartsAPartyOnThisTitle() {
        // The player route's arguments, as the nav host hands them to the view model.
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("contentId", "tt9900001")
            .putExtra("contentType", "movie")
            .putExtra("title", "Film")
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            lateinit var party: PartyRepository
            lateinit var authManager: AuthManager
            scenario.onActivity { activity ->
                party = activity.partyRepository
                authManager = activity.authManager
                activity.setContent { PlayerScreen(onBack = {}) }
            }
            // The app signs in through the TV code flow only; the account is made on the app's own client.
            val auth = AuthManager::class.java.getDeclaredField("auth").apply { isAccessible = true }.get(authManager) as Auth
            runOffMain {
                auth.signUpWith(Email) {
                    email = "host-${UUID.randomUUID()}@sysalin.local"
                    password = "sysalin-test"
                }
            }
            compose.waitUntil(10_000) { party.canUse.value }

            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            compose.onNodeWithText(context.getString(R.string.party_title)).performClick()
            compose.onNodeWithText(context.getString(R.string.party_start_action)).performClick()
            compose.waitUntil(10_000) { party.state.value.party != null }

            val started = party.state.value.party!!
            assertTrue(started.isHost)
            assertEquals(partyMediaKey("movie", "tt9900001", null, null), started.media.key)
            assertEquals("Film", started.media.title)
            // Leaving ends this host's party, so no party of it runs on into the next test.
            compose.onNodeWithText(context.getString(R.string.party_leave)).performClick()
            compose.waitUntil(10_000) { party.state.value.party == null }
        }
    }

    /** Plays the local addon's file of [title] in the player route; [onBack] counts leaving it. */
    private fun withPlayer(onBack: () -> Unit = {}, body: (ActivityScenario<MainActivity>, PlayerViewModel) -> Unit) {
        val media = LocalServers.start() + "/addons/files/media"
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("streamUrl", "$media/tt9900001.wav")
            .putExtra("title", "Film")
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            var viewModel: PlayerViewModel? = null
            scenario.onActivity { activity ->
                activity.setContent {
                    val model: PlayerViewModel = hiltViewModel()
                    viewModel = model
                    PlayerScreen(onBack = onBack, viewModel = model)
                }
            }
            // This host's audio output takes a whole file at once, so the six seconds can be over
            // before the main thread sees the player playing: an ended player starts again.
            try {
                awaitMain(30_000) { viewModel?.exoPlayer?.run { isPlaying || playbackState == Player.STATE_ENDED } == true }
            } catch (e: Throwable) {
                val player = viewModel?.exoPlayer
                throw AssertionError("never started: state ${player?.playbackState}, play when ready ${player?.playWhenReady}, error ${player?.playerError}", e)
            }
            viewModel!!.exoPlayer!!.run { if (playbackState == Player.STATE_ENDED) seekTo(0) }
            body(scenario, viewModel!!)
        }
    }

    /** Runs the main looper, its clock too (ExoPlayer's playback thread keeps time by it), until [done]. */
    private fun awaitMain(timeoutMs: Long, done: () -> Boolean) = compose.waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (!compose.mainClock.autoAdvance) compose.mainClock.advanceTimeByFrame()
        done()
    }

    /** Presses [keyCode] as the remote does: down and up to the activity. */
    private fun ActivityScenario<MainActivity>.press(keyCode: Int) {
        onActivity { activity ->
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        }
        compose.waitForIdle()
    }

    private fun focusedHasText(text: String) =
        compose.onAllNodes(isFocused() and (hasText(text) or hasAnyDescendant(hasText(text)))).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun okOnTheSkipCardThatTookFocusWithTheControlsHiddenSkipsTheSegment() = withPlayer { scenario, viewModel ->
        // Paused by the user, so only the skip moves the position; OK taken by the player would play
        // on instead. Paused as Play/Pause pauses a playing player: the toggle itself would play one
        // still buffering after withPlayer's restart. The card's 10 s countdown runs frame by frame
        // (awaitMain), not to its end at once.
        compose.mainClock.autoAdvance = false
        viewModel.controller.userPausedManually = true
        viewModel.controller.setPlaybackPaused(true)
        // Back to the start: the audio output can have played the file past the intro already.
        viewModel.controller.seekPlaybackTo(0L)
        viewModel.controller._uiState.update { it.copy(skipIntervals = listOf(SkipInterval(0.0, 5.0, "intro", "test"))) }
        viewModel.hideControls()
        val skip = ApplicationProvider.getApplicationContext<android.content.Context>().getString(R.string.skip_intro)
        awaitMain(10_000) { focusedHasText(skip) }
        assertFalse(viewModel.exoPlayer!!.playWhenReady)
        scenario.press(KeyEvent.KEYCODE_DPAD_CENTER)
        awaitMain(3_000) { (viewModel.controller.currentPlaybackPositionMs() ?: 0L) >= 5_000L }
        assertFalse(viewModel.exoPlayer!!.playWhenReady)
    }

    @Test
    fun stopOnAPausedPlayerLeavesItPaused() = withPlayer { scenario, viewModel ->
        viewModel.controller.userPausedManually = true
        viewModel.controller.setPlaybackPaused(true)
        viewModel.hideControls()
        awaitMain(5_000) {
            !viewModel.uiState.value.isPlaying && compose.onAllNodes(isFocused() and hasTestTag("player_screen")).fetchSemanticsNodes().isNotEmpty()
        }
        scenario.press(KeyEvent.KEYCODE_MEDIA_STOP)
        assertFalse(viewModel.exoPlayer!!.playWhenReady)
    }

    @Test
    fun aCueThePlayerShowsIsDrawnInTheUsersStyle() = withPlayer { _, viewModel ->
        // The cue pipeline and the sidecar both report shown cues to the tracker the overlay reads.
        viewModel.controller.subtitleCueTracker.update(listOf(Cue.Builder().setText("A styled line").build()))
        awaitMain(5_000) { compose.onAllNodes(hasText("A styled line")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("A styled line").assertExists()
    }

    @Test
    fun theAudioPanelTakesFocusAndOneBackClosesIt() {
        var left = false
        withPlayer(onBack = { left = true }) { scenario, viewModel ->
            viewModel.onEvent(PlayerEvent.OnShowAudioOverlay)
            awaitMain(10_000) { focusedHasText("Language not set · Studio not set") }
            scenario.press(KeyEvent.KEYCODE_BACK)
            assertFalse(viewModel.uiState.value.showAudioOverlay)
            assertFalse(left)
        }
    }

    @Test
    fun theSubtitleOverlayOpensOnOffAndMovesAlongItsRails() = withPlayer { scenario, viewModel ->
        val english = Subtitle("tt9900001-eng", LocalServers.start() + "/addons/files/subtitles/tt9900001.eng.srt", "eng", "Local")
        val german = Subtitle("tt9900001-deu", LocalServers.start() + "/addons/files/subtitles/tt9900001.deu.srt", "deu", "Local")
        viewModel.controller._uiState.update { it.copy(addonSubtitles = listOf(english, german)) }
        viewModel.onEvent(PlayerEvent.OnShowSubtitleOverlay)
        awaitMain(10_000) { focusedHasText("Off") }
        // A three-letter code is named as its language.
        assertTrue(compose.onAllNodes(hasText("German", substring = true)).fetchSemanticsNodes().isNotEmpty())
        // Down to English lists its subtitles on the option rail; Right enters it, OK picks one.
        scenario.press(KeyEvent.KEYCODE_DPAD_DOWN)
        awaitMain(5_000) { focusedHasText("English") }
        scenario.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        awaitMain(5_000) { focusedHasText("Local") }
        scenario.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(english, viewModel.uiState.value.selectedAddonSubtitle)
        // The picked subtitle's style rail: Right lands on the font card, Left goes back.
        scenario.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        awaitMain(5_000) { focusedHasText("−") }
        scenario.press(KeyEvent.KEYCODE_DPAD_LEFT)
        awaitMain(5_000) { focusedHasText("Local") }
    }

    @Test
    fun infoShowsTheStreamInfoThenTheMoreDialogWhoseDelayOverlayAndCuePickerTakeTheKeys() = withPlayer { scenario, viewModel ->
        // Down brings up the controls the player hid (and gave its focus back).
        viewModel.hideControls()
        awaitMain(5_000) { compose.onAllNodes(isFocused() and hasTestTag("player_screen")).fetchSemanticsNodes().isNotEmpty() }
        scenario.press(KeyEvent.KEYCODE_DPAD_DOWN)
        scenario.press(KeyEvent.KEYCODE_INFO)
        compose.onNodeWithTag("player_stream_info").assertExists()
        scenario.press(KeyEvent.KEYCODE_INFO)
        awaitMain(5_000) { focusedHasText("Speed") }
        // Subtitle delay: Right on the slider moves the delay, Down then OK on Sync line opens the cue picker.
        scenario.press(KeyEvent.KEYCODE_DPAD_DOWN)
        scenario.press(KeyEvent.KEYCODE_DPAD_CENTER)
        compose.onNodeWithTag("player_subtitle_delay").assertExists()
        scenario.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(100, viewModel.uiState.value.subtitleDelayMs)
        scenario.press(KeyEvent.KEYCODE_DPAD_DOWN)
        scenario.press(KeyEvent.KEYCODE_DPAD_CENTER)
        compose.onNodeWithTag("player_subtitle_timing").assertExists()
        scenario.press(KeyEvent.KEYCODE_BACK)
        assertFalse(viewModel.uiState.value.showSubtitleTimingDialog)
        // The speed dialog opens on the speed playing; two down is 1.5×.
        scenario.press(KeyEvent.KEYCODE_DPAD_DOWN)
        scenario.press(KeyEvent.KEYCODE_INFO)
        scenario.press(KeyEvent.KEYCODE_INFO)
        awaitMain(5_000) { focusedHasText("Speed") }
        scenario.press(KeyEvent.KEYCODE_DPAD_CENTER)
        awaitMain(5_000) { focusedHasText("1.0×") }
        scenario.press(KeyEvent.KEYCODE_DPAD_DOWN)
        scenario.press(KeyEvent.KEYCODE_DPAD_DOWN)
        scenario.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(1.5f, viewModel.uiState.value.playbackSpeed)
    }
}
