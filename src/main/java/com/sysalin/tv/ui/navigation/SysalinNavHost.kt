package com.sysalin.tv.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.sysalin.tv.ui.screens.account.AccountScreen
import com.sysalin.tv.ui.screens.addon.AddonManagerScreen
import com.sysalin.tv.ui.screens.addon.CatalogOrderScreen
import com.sysalin.tv.ui.screens.home.ContinueWatchingItem
import com.sysalin.tv.ui.screens.home.HomeScreen
import com.sysalin.tv.ui.screens.plugin.PluginScreen
import com.sysalin.tv.ui.screens.profile.ProfileSelectionScreen

/**
 * The app's navigation graph, started at [startDestination] (Home). The destinations' view models
 * come from the activity's Hilt component through hiltViewModel(); [LocalNavViewModelStoreOwner]
 * holds the view models shared across destinations for as long as this host lives.
 *
 * Waiting for their screens (the lead adds them): Detail, Stream, Player, Discover, Search,
 * Library, Settings, WatchParty, KinoHubLive, the collection screens and the server catalog
 * ([ServerCatalogDestination]).
 */
@Composable
fun SysalinNavHost(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    startDestination: String = Screen.Home.route,
) {
    val navSessionOwner = rememberNavSessionViewModelStoreOwner(navController)
    CompositionLocalProvider(LocalNavViewModelStoreOwner provides navSessionOwner) {
        NavHost(navController = navController, startDestination = startDestination, modifier = modifier) {
            composable(Screen.Home.route) {
                HomeScreen(
                    viewModel = hiltViewModel(),
                    onNavigateToDetail = { id, type, addonBaseUrl ->
                        navController.navigate(Screen.Detail.createRoute(id = id, type = type, addonBaseUrl = addonBaseUrl))
                    },
                    onContinueWatchingClick = { item -> navController.navigate(item.streamRoute()) },
                    onContinueWatchingStartFromBeginning = { item -> navController.navigate(item.streamRoute()) },
                )
            }
            composable(Screen.AddonManager.route) {
                AddonManagerScreen(
                    onNavigateToCatalogOrder = { navController.navigate(Screen.CatalogOrder.route) },
                    // TODO(lead): the collections route, once the collection screens are in.
                    onNavigateToCollections = {},
                )
            }
            composable(Screen.CatalogOrder.route) { CatalogOrderScreen() }
            composable(Screen.Plugins.route) { PluginScreen() }
            composable(Screen.Account.route) { AccountScreen() }
            composable(Screen.ProfileSelection.route) {
                ProfileSelectionScreen(onProfileSelected = { navController.popBackStack() })
            }
        }
    }
}

/** A continue watching card plays on: the stream screen for its episode or film. */
private fun ContinueWatchingItem.streamRoute(): String = when (this) {
    is ContinueWatchingItem.InProgress -> Screen.Stream.createRoute(
        videoId = progress.videoId,
        contentType = progress.contentType,
        title = progress.name,
        poster = progress.poster,
        backdrop = progress.backdrop,
        logo = progress.logo,
        season = progress.season,
        episode = progress.episode,
        episodeTitle = progress.episodeTitle,
        contentId = progress.contentId,
        contentName = progress.name,
        isSeriesContent = progress.contentType.equals("series", ignoreCase = true),
    )
    is ContinueWatchingItem.NextUp -> Screen.Stream.createRoute(
        videoId = info.videoId,
        contentType = info.contentType,
        title = info.name,
        poster = info.poster,
        backdrop = info.backdrop,
        logo = info.logo,
        season = info.season,
        episode = info.episode,
        episodeTitle = info.episodeTitle,
        contentId = info.contentId,
        contentName = info.name,
        isSeriesContent = info.contentType.equals("series", ignoreCase = true),
    )
}
