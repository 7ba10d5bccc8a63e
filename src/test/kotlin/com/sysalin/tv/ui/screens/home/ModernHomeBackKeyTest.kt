/*
 * Drives the modern Home layout in Robolectric on a 1280 by 720 dp screen, then checks which card
 * has focus or holds a player. showHome composes ModernHomeContent over a given HomeUiState, with
 * no-op callbacks and a trailer pool supplied through LocalTrailerPlayerPool. Each test builds
 * rows of four movie cards and gives a card focus with a RequestFocus semantics action. It then
 * moves focus with arrow keys, calling waitForIdle after each step so focus settles before the
 * next one.
 */
package com.sysalin.tv.ui.screens.home

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.view.children
import androidx.media3.ui.PlayerView
import com.sysalin.tv.core.player.LocalTrailerPlayerPool
import com.sysalin.tv.core.player.TrailerPlayerPool
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.local.TrailerSettingsDataStore
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.FocusedPosterTrailerPlaybackTarget
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.asStable
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * performKeyInput and pressKey are experimental Compose test APIs, which is why the opt-in is
 * needed.
 */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class ModernHomeBackKeyTest {
    /**
     * The rule starts a ComponentActivity, whose context builds the trailer pool and whose back
     * dispatcher the first test uses.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Lazy, so compose.activity is first read when showHome's content asks for the pool, by which
     * time the rule has started the activity.
     */
    private val trailerPool by lazy {
        // One set of test profiles backs both settings stores, so they share the same factory and
        // profile manager.
        val profiles = LocalStoreTestProfiles()
        TrailerPlayerPool(
            compose.activity, PlayerSettingsDataStore(profiles.factory, profiles.profileManager),
            TrailerSettingsDataStore(compose.activity, profiles.factory, profiles.profileManager),
        )
    }

    /**
     * Items get ids "<id>-1" to "<id>-4" and names "<id> item N"; the tests find cards by those
     * names through their content descriptions, e.g. "new item 3".
     */
    private fun row(id: String) = CatalogRow(
        addonId = "addon", addonName = "Addon", addonBaseUrl = "http://127.0.0.1/addon", catalogId = id,
        catalogName = id, apiType = "movie",
        items = (1..4).map { MetaPreview(id = "$id-$it", apiType = "movie", name = "$id item $it") },
    )

    /** Home's modern layout over [state]; [scrollToTopTrigger] is read in composition. */
    private fun showHome(state: HomeUiState, trailerUrls: Map<String, String> = emptyMap(), scrollToTopTrigger: () -> Int = { 0 }) = compose.setContent {
        CompositionLocalProvider(LocalTrailerPlayerPool provides trailerPool) {
            SysalinTheme {
                // Rows come from buildModernRows over the same state, so what is shown matches
                // what HomeCatalogRowsTest checks.
                ModernHomeContent(
                    uiState = state,
                    modernPresentation = ModernHomePresentationState(buildModernRows(state).asStable()),
                    focusState = HomeScreenFocusState(),
                    enrichingItemId = mutableStateOf(null),
                    enrichedPreviews = mutableStateOf(emptyMap()),
                    failedEnrichmentIds = mutableStateOf(emptySet()),
                    onNavigateToDetail = { _, _, _ -> },
                    onContinueWatchingClick = {},
                    onRequestTrailerPreview = { _, _, _, _ -> },
                    onLoadMoreCatalog = { _, _, _ -> },
                    onRemoveContinueWatching = { _, _, _, _ -> },
                    onSaveFocusState = { _, _, _, _, _, _, _, _ -> },
                    scrollToTopTrigger = scrollToTopTrigger(),
                    trailerPreviewUrls = trailerUrls,
                )
            }
        }
    }

    @Test
    fun backOnAnItemPastTheFirstReturnsFocusToTheRowStart() {
        val state = HomeUiState(isLoading = false, catalogRows = listOf(row("popular"), row("new")))
        showHome(state)
        // Focus entering a row lands on its remembered item, so the row is entered, then walked.
        compose.onNodeWithContentDescription("new item 1").performSemanticsAction(SemanticsActions.RequestFocus)
        // Two Right presses from item 1 reach item 3, which is checked next.
        repeat(2) {
            compose.onRoot().performKeyInput { pressKey(Key.DirectionRight) }
            compose.waitForIdle()
        }
        compose.onNodeWithContentDescription("new item 3").assertIsFocused()

        // Back goes through the activity's OnBackPressedDispatcher on the UI thread, the same path
        // a remote's Back key takes.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        // Focus stays in the second row but returns to its first card, not to the first row.
        compose.onNodeWithContentDescription("new item 1").assertIsFocused()
    }

    @Test
    fun scrollToTopFocusesTheFirstRowAtItsStart() {
        val state = HomeUiState(isLoading = false, catalogRows = listOf(row("popular"), row("new")))
        // A state read by the lambda passed to showHome, so setting it recomposes Home with a new
        // trigger value.
        val trigger = mutableStateOf(0)
        showHome(state) { trigger.value }
        compose.onNodeWithContentDescription("popular item 1").performSemanticsAction(SemanticsActions.RequestFocus)
        repeat(2) {
            compose.onRoot().performKeyInput { pressKey(Key.DirectionRight) }
            compose.waitForIdle()
        }
        // Down leaves the first row, so the check below passes only if the trigger brings focus
        // back to the first row and resets it to the row's start.
        compose.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        compose.waitForIdle()
        // Home chosen again in the sidebar: the first row, from its start, has the focus.
        trigger.value = 1
        compose.waitForIdle()
        compose.onNodeWithContentDescription("popular item 1").assertIsFocused()
    }

    @Test
    fun aTrailerMeantForTheExpandedCardPlaysInTheFocusedCard() {
        // A zero delay lets the focused card expand at once, and EXPANDED_CARD sends the trailer
        // to that widened card.
        val state = HomeUiState(
            isLoading = false, catalogRows = listOf(row("popular")),
            focusedPosterBackdropExpandEnabled = true, focusedPosterBackdropExpandDelaySeconds = 0,
            focusedPosterBackdropTrailerEnabled = true,
            focusedPosterBackdropTrailerPlaybackTarget = FocusedPosterTrailerPlaybackTarget.EXPANDED_CARD,
        )
        // Only the second item has a trailer URL, so at most one player is expected.
        showHome(state, trailerUrls = mapOf("popular-2" to "http://127.0.0.1:9/popular-2.mp4"))
        compose.onNodeWithContentDescription("popular item 2").performSemanticsAction(SemanticsActions.RequestFocus)
        // The test clock is moved on one second so the expansion and the trailer's delayed work
        // can run.
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForIdle()

        // The card, widened to its backdrop, holds the trailer's player.
        fun View.players(): List<PlayerView> = (this as? PlayerView)?.let { listOf(it) }
            ?: (this as? ViewGroup)?.children?.flatMap { it.players() }?.toList().orEmpty()
        // players() walks the view tree depth first, returning a PlayerView without looking inside
        // it, so exactly one means the trailer's player is attached once.
        assertEquals(1, compose.activity.window.decorView.players().size)
    }
}
