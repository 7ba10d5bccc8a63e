package com.sysalin.tv.ui.screens.home

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.MainActivity
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.repository.WatchProgressRepositoryImpl
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.domain.model.MDBListSettings
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import com.sysalin.tv.domain.model.catalogRowLegacyKey
import com.sysalin.tv.stubs.server.LocalServers
import com.sysalin.tv.ui.screens.settings.MDBListSettingsViewModel
import java.time.Duration
import kotlinx.coroutines.flow.first
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home's watched marks and a profile switch, through the app's own component against the local servers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class)
class HomeWatchedStateTest : LocalServersAppTest() {
    @Test
    fun aSeriesSeenToItsLastEpisodeAndAFinishedMovieAreMarkedWatched() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val home = ViewModelProvider(activity)[HomeViewModel::class.java]
        val series = MetaPreview(id = "tt9900102", apiType = "series", name = "Small Kitchen")
        val movie = MetaPreview(id = "tt9900001", apiType = "movie", name = "The Lighthouse Keeper")
        runOffMain {
            activity.addonRepository.addAddon(LocalServers.addonManifestUrl)
            // Every episode of Small Kitchen's one season, then the film, seen to the end.
            (1..3).forEach { home.watchProgressRepository.saveProgress(finished(series.id, "series", 1, it)) }
            home.watchProgressRepository.saveProgress(finished(movie.id, "movie", null, null))
        }
        // The watched-movie ids settle after a 500 ms pause: the looper's clock moves on.
        awaitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); home.isCatalogItemWatched(movie) }
        awaitUntil { home.isCatalogItemWatched(series) }
    }

    @Test
    fun anEpisodeMarkedWatchedPutsTheNextOneInContinueWatching() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val home = ViewModelProvider(activity)[HomeViewModel::class.java]
        val marks = (home.watchProgressRepository as WatchProgressRepositoryImpl).watchedItemsPreferences
        runOffMain {
            activity.addonRepository.addAddon(LocalServers.addonManifestUrl)
            // Marked on Signal Tower's page, never played: no progress, only the mark seeds Next Up.
            marks.allItems.first()
            marks.markWatched(WatchedItem("tt9900101", "series", "Signal Tower", 1, 1, System.currentTimeMillis()))
        }
        awaitUntil {
            home.uiState.value.continueWatchingItems.any { it is ContinueWatchingItem.NextUp && it.info.season to it.info.episode == 1 to 2 }
        }
    }

    @Test
    fun anotherProfileReloadsHomeWithItsOwnAddons() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val home = ViewModelProvider(activity)[HomeViewModel::class.java]
        runOffMain { activity.addonRepository.addAddon(LocalServers.addonManifestUrl) }
        awaitUntil { home.uiState.value.heroItems.isNotEmpty() }
        try {
            // The second profile has no addon yet: no rows, and no hero left from the first.
            runOffMain { activity.profileManager.setActiveProfile(2) }
            awaitUntil { home.uiState.value.catalogRows.isEmpty() && home.uiState.value.heroItems.isEmpty() }
        } finally {
            runOffMain { activity.profileManager.setActiveProfile(ProfileDataStore.PRIMARY_PROFILE_ID) }
        }
    }

    @Test
    fun theHeroCatalogChosenInLayoutFeedsTheHeroWithEveryHomeCatalogOff() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val home = ViewModelProvider(activity)[HomeViewModel::class.java]
        runOffMain {
            activity.addonRepository.addAddon(LocalServers.addonManifestUrl)
            val keys = activity.addonRepository.getInstalledAddons().first()
                .flatMap { addon -> addon.catalogs.map { catalogRowLegacyKey(addon.id, it.apiType, it.id) } }
            activity.layoutPreferenceDataStore.setDisabledHomeCatalogKeys(keys)
            activity.layoutPreferenceDataStore.setHeroCatalogSelections(keys.filter { "series" in it })
        }
        // No row on Home; the hero shows Local Series, not the first catalog (Local Movies).
        awaitUntil {
            val state = home.uiState.value
            state.catalogRows.isEmpty() && state.heroItems.isNotEmpty() && state.heroItems.all { it.apiType == "series" }
        }
    }

    @Test
    fun mdbListRatingsSwitchedOnForTheHeroComeWithTheFocusedTitle() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val home = ViewModelProvider(activity)[HomeViewModel::class.java]
        // Saved from Settings > Tracking > MDBList ratings, the switch beside the key and order.
        ViewModelProvider(activity)[MDBListSettingsViewModel::class.java].save("key", MDBListSettings.DEFAULT_RATING_ORDER, showOnHero = true) {}
        awaitUntil { home.uiState.value.mdbListShowOnHero }
        val movie = MetaPreview(id = "tt9900001", apiType = "movie", name = "The Lighthouse Keeper")
        home.onItemFocus(movie)
        awaitUntil { home.enrichedPreviews.value[movie.id]?.mdbListRatings?.any { it.source == "imdb" } == true }
    }

    @Test
    fun mdbListRatingsSwitchedOnForTheHeroComeWithTheHeroItems() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val home = ViewModelProvider(activity)[HomeViewModel::class.java]
        ViewModelProvider(activity)[MDBListSettingsViewModel::class.java].save("key", MDBListSettings.DEFAULT_RATING_ORDER, showOnHero = true) {}
        runOffMain { activity.addonRepository.addAddon(LocalServers.addonManifestUrl) }
        // The classic and grid heroes show the ratings of the items they are given, unfocused.
        awaitUntil { home.uiState.value.heroItems.any { item -> item.mdbListRatings?.any { it.source == "imdb" } == true } }
    }

    private fun finished(id: String, type: String, season: Int?, episode: Int?) = WatchProgress(
        contentId = id,
        contentType = type,
        name = id,
        poster = null,
        backdrop = null,
        logo = null,
        videoId = if (season != null) "$id:$season:$episode" else id,
        season = season,
        episode = episode,
        episodeTitle = null,
        position = 6_000L,
        duration = 6_000L,
        // Episodes in the order watched, the last one newest: Next Up goes on from the newest, and
        // from an earlier one it would find the next episode and take the show's mark off again.
        lastWatched = System.currentTimeMillis() - 10_000L + (episode ?: 0) * 1_000L,
    )
}
