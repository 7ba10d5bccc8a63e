/*
 * Composes MetaDetailsContent under Robolectric on a 1920 by 1080 dp screen and checks what the
 * detail page shows and which callbacks its controls fire. Most tests go through DetailsPage,
 * which turns each callback into a short text event, so a whole sequence of clicks is checked by
 * one list comparison. The page's state is fixed there, so a click that would change it, such as
 * choosing a season, is only recorded. The return-focus test instead keeps its state in a mutable
 * state, so the page can change season itself.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.MetaCastMember
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.ui.theme.SysalinTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp")
class MetaDetailsContentTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun seriesPageShowsSeasonsEpisodesWatchedMarksCastAndGenres() {
        val e1 = Video(id = "e1", title = "Pilot", season = 1, episode = 1)
        val e2 = Video(id = "e2", title = "Episode 2", season = 1, episode = 2)
        val meta = Meta(
            id = "tt1", type = "series", name = "Show",
            videos = listOf(e1, e2, Video(id = "s2e1", title = "Back", season = 2, episode = 1)),
            castMembers = listOf(MetaCastMember(name = "Ann", character = "Hero", tmdbId = 42)),
            genres = listOf("Drama", "Sci-Fi"),
        )
        // Season 1 is selected with S1E1 watched, so nextToWatchOf picks S1E2 as the next episode;
        // the hero's Play later plays it.
        val state = MetaDetailsUiState(
            isLoading = false, meta = meta, seasons = listOf(1, 2), selectedSeason = 1, episodesForSeason = listOf(e1, e2),
            watchedEpisodes = setOf(1 to 1), nextToWatch = nextToWatchOf(meta, setOf(1 to 1), emptyMap()),
        )
        val events = mutableListOf<String>()
        // events collects one string per callback, in call order.
        compose.setContent { DetailsPage(state, events) }
        val watchedLabel = compose.activity.getString(R.string.episodes_cd_watched)
        // S1E1 carries the watched mark; S1E2 (next up) does not, and its generic title is localized.
        compose.onNodeWithTag(DetailTestTags.episode("e1") + "_watched").assertExists()
        compose.onNodeWithContentDescription(watchedLabel).assertExists()
        compose.onNodeWithText("S1 E2  Episode 2").assertExists()

        // A genre chip opens its TMDB browse page, with the show's (tv) genre id.
        compose.onNodeWithText("Sci-Fi").performClick()
        compose.waitForIdle()
        // The season click is only recorded and the state does not change, so the next click still
        // finds the S1E2 row.
        compose.onNodeWithTag(DetailTestTags.season(2)).performClick()
        compose.onNodeWithText("S1 E2  Episode 2").performClick()
        compose.onNodeWithTag(DetailTestTags.episode("e2") + "_watched").performClick()
        // The cast row lies below the first screen, so the list is scrolled until its node is
        // composed, and only then clicked.
        compose.onNode(hasTestTag("detail_list")).performScrollToNode(hasTestTag(DetailTestTags.castMember("Ann")))
        compose.onNodeWithTag(DetailTestTags.castMember("Ann")).performClick()
        // The hero's Play plays the next-to-watch episode, hence a second play e2.
        compose.onNodeWithTag(DetailTestTags.PLAY).performClick()
        compose.waitForIdle()
        // Expected order: genre browse, season tab, episode row, its watched toggle, cast member,
        // hero Play.
        assertEquals(listOf("browse genre 10765 Sci-Fi tv", "season 2", "play e2", "watched e2", "cast 42 Ann", "play e2"), events)
    }

    @Test
    fun returningFromAnEpisodeSelectsItsSeasonThenFocusesIt() {
        val e1 = Video(id = "e1", title = "Pilot", season = 1, episode = 1)
        val s2e1 = Video(id = "s2e1", title = "Back", season = 2, episode = 1)
        val meta = Meta(id = "tt1", type = "series", name = "Show", videos = listOf(e1, s2e1))
        // Kept in a mutable state so the page's own call to onSeasonSelected recomposes it with
        // season 2 and that season's episode.
        val state = androidx.compose.runtime.mutableStateOf(
            MetaDetailsUiState(isLoading = false, meta = meta, seasons = listOf(1, 2), selectedSeason = 1, episodesForSeason = listOf(e1))
        )
        compose.setContent {
            SysalinTheme {
                MetaDetailsContent(
                    uiState = state.value,
                    onRetry = {},
                    onSeasonSelected = { season ->
                        state.value = state.value.copy(selectedSeason = season, episodesForSeason = listOf(s2e1))
                    },
                    onToggleEpisodeWatched = {},
                    onToggleMovieWatched = {},
                    onMarkPreviousSeasonsWatched = {},
                    onSaveShuffleSettings = { true },
                    onLibrary = {},
                    onPlay = { _, _ -> },
                    onNavigateToDetail = { _, _ -> },
                    onNavigateToCastDetail = { _, _ -> },
                    returnEpisodeFocusRequest = DetailReturnEpisodeFocusRequest(season = 2, episode = 1),
                )
            }
        }
        // Nothing in the test selects season 2; that happens only once the page acts on the return
        // request.
        compose.waitUntil(5_000) { state.value.selectedSeason == 2 }
        compose.waitForIdle()
        // After the season switch, focus lands on the S2E1 row the request names.
        compose.onNodeWithText("S2 E1  Back").assertIsFocused()
    }

    private fun show(state: MetaDetailsUiState, events: MutableList<String>) = compose.setContent { DetailsPage(state, events) }

    /**
     * Focuses the node through its semantics action and waits a frame, so the key goes to that
     * node, then waits again for the key's effects.
     */
    private fun pressOn(node: SemanticsNodeInteraction, key: Key) {
        node.performSemanticsAction(SemanticsActions.RequestFocus)
        compose.waitForIdle()
        node.performKeyInput { pressKey(key) }
        compose.waitForIdle()
    }

    @Test
    fun theCollectionTabShowsTheCollectionsFilmsAndOpensOne() {
        val meta = Meta(id = "tt1", type = "movie", name = "Film", castMembers = listOf(MetaCastMember(name = "Ann", character = "Hero", tmdbId = 42)))
        val films = listOf(MetaPreview(id = "tmdb:1", apiType = "movie", name = "Film"), MetaPreview(id = "tmdb:2", apiType = "movie", name = "Film Two"))
        val events = mutableListOf<String>()
        // The collection's films and their title come in through the state; the people section's
        // collection tab holds them.
        show(MetaDetailsUiState(isLoading = false, meta = meta, collection = films, collectionTitle = "Saga: all films"), events)
        compose.onNode(hasTestTag("detail_list")).performScrollToNode(hasTestTag(DetailTestTags.peopleTab(PeopleSectionTab.COLLECTION.name)))
        // Focus is requested on the node with the collection title before a film is clicked.
        compose.onNodeWithText("Saga: all films").performSemanticsAction(SemanticsActions.RequestFocus)
        compose.waitForIdle()
        compose.onNodeWithText("Film Two").performClick()
        // The clicked preview's id and apiType become the navigation arguments.
        assertEquals(listOf("detail tmdb:2 movie"), events)
    }

    @Test
    fun heroShowsReleaseDateResumeMarkAndTheFullSynopsisOnReadMore() {
        val description = (1..40).joinToString("\n") { "line $it" }
        val meta = Meta(id = "tt9", type = "movie", name = "Film", released = "2020-05-01T00:00:00.000Z", description = description)
        // The resume label reads 65_000 and 600_000 as milliseconds: 65 s shows as 1:05 and 600 s
        // as 10:00.
        val progress = WatchProgress("tt9", "movie", "Film", null, null, null, "tt9", null, null, null, 65_000, 600_000, 5L)
        show(MetaDetailsUiState(isLoading = false, meta = meta, movieProgress = progress), mutableListOf())
        // formatReleaseDate supplies the expected text, and substring matching allows other text
        // around it on the same node.
        compose.onNodeWithText(formatReleaseDate("2020-05-01T00:00:00.000Z"), substring = true).assertExists()
        compose.onNodeWithTag(DetailTestTags.RESUME).assertTextEquals("1:05 / 10:00")
        // The read-more control is found by its content description, a string resource.
        compose.onNodeWithContentDescription(compose.activity.getString(R.string.hero_synopsis_read_more)).performClick()
        compose.waitForIdle()
        compose.onNodeWithText("line 40", substring = true).assertExists()
    }
}

/** The page of [state] in the app's theme, its actions written to [events]. */
@Composable
internal fun DetailsPage(state: MetaDetailsUiState, events: MutableList<String>, listState: LazyListState = rememberLazyListState()) {
    // Callbacks these tests do not check do nothing. onSaveShuffleSettings reports success, and a
    // play without a video records play null. listState defaults to a remembered one; a caller
    // that passes its own can read the scroll position afterwards.
    SysalinTheme {
        MetaDetailsContent(
            uiState = state,
            onRetry = {},
            onSeasonSelected = { events += "season $it" },
            onToggleEpisodeWatched = { events += "watched ${it.id}" },
            onToggleMovieWatched = {},
            onMarkPreviousSeasonsWatched = { events += "previous $it" },
            onSaveShuffleSettings = { true },
            onLibrary = {},
            onPlay = { _, video -> events += "play ${video?.id}" },
            onNavigateToDetail = { id, type -> events += "detail $id $type" },
            onNavigateToCastDetail = { id, name -> events += "cast $id $name" },
            onNavigateToTmdbEntityBrowse = { kind, id, label, type -> events += "browse $kind $id $label $type" },
            listState = listState,
        )
    }
}
