/*
 * Builds the app's single NavHost. Each destination composes its screen and turns that screen's
 * callbacks into navigate or popBackStack calls, using routes built by Screen's helpers. A view
 * model store owner tied to this host is provided to every destination through a composition
 * local. Most paths lead from a detail page to the stream screen and then to the player. Titles
 * reached from Kino Hub pass through its version screen instead. The private helpers at the end
 * build stream routes for continue-watching cards, and player routes from a picked stream plus the
 * stream entry's arguments.
 */
package com.sysalin.tv.ui.navigation

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.sysalin.tv.domain.model.SettingsUiStyle
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.kinohub.KinoHubLive
import com.sysalin.tv.kinohub.KinoHubLiveTvScreen
import com.sysalin.tv.kinohub.KinoHubNav
import com.sysalin.tv.kinohub.KinoHubScreen
import com.sysalin.tv.kinohub.KinoHubTab
import com.sysalin.tv.kinohub.KinoHubVersionScreen
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsDialog
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsViewModel
import com.sysalin.tv.ui.screens.CatalogSeeAllScreen
import com.sysalin.tv.ui.screens.account.AccountScreen
import com.sysalin.tv.ui.screens.cast.CastDetailScreen
import com.sysalin.tv.ui.screens.collection.CollectionEditorScreen
import com.sysalin.tv.ui.screens.collection.CollectionManagementScreen
import com.sysalin.tv.ui.screens.collection.FolderDetailScreen
import com.sysalin.tv.ui.screens.detail.DetailReturnEpisodeFocusRequest
import com.sysalin.tv.ui.screens.detail.MetaDetailsScreen
import com.sysalin.tv.ui.screens.library.LibraryScreen
import com.sysalin.tv.ui.screens.party.PartyScreen
import com.sysalin.tv.ui.screens.player.PlayerScreen
import com.sysalin.tv.ui.screens.search.DiscoverScreen
import com.sysalin.tv.ui.screens.search.SearchScreen
import com.sysalin.tv.ui.screens.settings.SettingsRoute
import com.sysalin.tv.ui.screens.stream.StreamScreen
import com.sysalin.tv.ui.screens.tmdb.TmdbEntityBrowseScreen
import com.sysalin.tv.ui.screens.addon.AddonManagerScreen
import com.sysalin.tv.ui.screens.addon.CatalogOrderScreen
import com.sysalin.tv.ui.screens.home.ContinueWatchingItem
import com.sysalin.tv.ui.screens.home.HomeScreen
import com.sysalin.tv.ui.screens.home.HomeViewModel
import com.sysalin.tv.ui.screens.plugin.PluginScreen
import com.sysalin.tv.ui.screens.profile.ProfileSelectionScreen

/**
 * The app's navigation graph, started at [startDestination] (Home). The destinations' view models
 * come from the activity's Hilt component through hiltViewModel(); [LocalNavViewModelStoreOwner]
 * holds the view models shared across destinations for as long as this host lives.
 */
@Composable
fun SysalinNavHost(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    startDestination: String = Screen.Home.route,
    kinoHubBarFocusRequest: Int = 0,
    onKinoHubBarFocus: (Boolean) -> Unit = {},
    settingsUiStyle: SettingsUiStyle = SettingsUiStyle.MODERN,
    homeScrollToTopTrigger: Int = 0,
) {
    // Created from the nav controller and provided just below, so every destination reads the same
    // owner for as long as this host stays composed.
    val navSessionOwner = rememberNavSessionViewModelStoreOwner(navController)
    CompositionLocalProvider(LocalNavViewModelStoreOwner provides navSessionOwner) {
        NavHost(navController = navController, startDestination = startDestination, modifier = modifier) {
            composable(Screen.Home.route) {
                // hiltViewModel here uses the Home back stack entry as owner, so both view models
                // live as long as Home stays on the stack. The see-all and discover pages fetch
                // this same Home instance from that entry.
                val homeViewModel: HomeViewModel = hiltViewModel()
                val posterOptions: PosterOptionsViewModel = hiltViewModel()
                // A continue-watching card opens the stream screen in three ways: resume, start
                // from the beginning, or list the streams without auto-play. Whether the manual
                // option is offered follows the home view model's flow.
                HomeScreen(
                    viewModel = homeViewModel,
                    onNavigateToDetail = { id, type, addonBaseUrl ->
                        navController.navigate(Screen.Detail.createRoute(id = id, type = type, addonBaseUrl = addonBaseUrl))
                    },
                    onContinueWatchingClick = { item -> navController.navigate(item.streamRoute()) },
                    onContinueWatchingStartFromBeginning = { item -> navController.navigate(item.streamRoute(startFromBeginning = true)) },
                    onContinueWatchingPlayManually = { item -> navController.navigate(item.streamRoute(manualSelection = true)) },
                    showContinueWatchingManualPlayOption = homeViewModel.continueWatchingManualPlayOffered.collectAsState().value,
                    onCatalogItemLongPress = posterOptions::show,
                    scrollToTopTrigger = homeScrollToTopTrigger,
                    onNavigateToFolderDetail = { _, folderId -> navController.navigate(Screen.FolderDetail.createRoute(folderId)) },
                    onNavigateToCatalogSeeAll = { catalogId, addonId, type ->
                        navController.navigate(Screen.CatalogSeeAll.createRoute(catalogId, addonId, type))
                    },
                )
                // Draws nothing until a poster on Home is long-pressed. Its actions run in the
                // poster view model's scope, so a library change or watched mark launched from it
                // continues after the dialog closes.
                PosterOptionsDialog(
                    controller = posterOptions.controller,
                    scope = posterOptions.viewModelScope,
                    onOpenDetails = { item, addonBaseUrl -> navController.navigate(Screen.Detail.createRoute(id = item.id, type = item.apiType, addonBaseUrl = addonBaseUrl)) },
                    onPlay = { item ->
                        navController.navigate(
                            Screen.Stream.createRoute(
                                videoId = item.id, contentType = item.apiType, title = item.name, poster = item.poster, backdrop = item.background,
                                logo = item.logo, season = null, episode = null, contentId = item.id, contentName = item.name, isSeriesContent = false,
                            ),
                        )
                    },
                )
            }
            // One lambda shared by every destination that opens a title page; several screens take
            // it directly as their detail callback.
            val toDetail: (String, String, String?) -> Unit = { id, type, addonBaseUrl ->
                navController.navigate(Screen.Detail.createRoute(id = id, type = type, addonBaseUrl = addonBaseUrl))
            }
            composable(Screen.KinoHub.route) {
                val context = LocalContext.current
                // A tab that maps to a route navigates with launchSingleTop, so pressing the tab
                // of the screen already on top does not stack a second copy of it.
                KinoHubScreen(
                    onOpenDetail = { id, type -> toDetail(id, type, null) },
                    onNavigate = { tab ->
                        val route = when (tab) {
                            // also keeps the route as the branch's value while the check runs
                            // first, so the setup request is made before navigate is called, on
                            // each press of the live tab.
                            KinoHubTab.LIVE -> Screen.KinoHubLive.route.also {
                                // No channels or playlists of one's own yet: the live screen opens on the phone setup.
                                if (KinoHubLive.myChannels(context).isEmpty() && KinoHubLive.userSources(context).isEmpty()) {
                                    KinoHubNav.requestPhoneSetup()
                                }
                            }
                            // The Mine, Search and Settings tabs reuse the app's own library,
                            // search and settings destinations.
                            KinoHubTab.MINE -> Screen.Library.route
                            KinoHubTab.SEARCH -> Screen.Search.route
                            KinoHubTab.SETTINGS -> Screen.Settings.route
                            // Home, movies and series switch the hub's section in place.
                            KinoHubTab.HOME, KinoHubTab.MOVIES, KinoHubTab.SERIES -> null
                        }
                        if (route != null) navController.navigate(route) { launchSingleTop = true }
                    },
                    focusRequest = kinoHubBarFocusRequest,
                    onBarFocus = onKinoHubBarFocus,
                    onPlayContinue = { item -> navController.navigate(item.streamRoute()) },
                    // A movie played from the hub's hero goes through its version screen, as from its page.
                    onPlayItem = { item ->
                        navController.navigate(
                            Screen.KinoHubVersions.createRoute(
                                Screen.Stream.createRoute(
                                    videoId = item.id, contentType = item.apiType, title = item.name, poster = item.poster, backdrop = item.background,
                                    logo = item.logo, season = null, episode = null, contentId = item.id, contentName = item.name, isSeriesContent = false,
                                ),
                            ),
                        )
                    },
                )
            }
            // rememberSaveable keeps the episode across the trip to the player and back, because
            // the back stack entry saves this state while another screen is on top.
            composable(Screen.Detail.route) {
                // The episode the page was left from to play it, focused again on the return.
                var returnEpisode by rememberSaveable { mutableStateOf<Pair<Int?, Int?>?>(null) }
                // fromKinoHub reads the entry directly below this one, so only a detail page
                // opened from the hub itself plays through the version screen; a detail page
                // reached from another detail page does not. Every other way out of this page
                // clears returnEpisode, so only a return from playing brings back the episode
                // focus.
                MetaDetailsScreen(
                    onBackPress = { navController.popBackStack() },
                    onPlay = { meta, video ->
                        returnEpisode = video?.let { it.season to it.episode }
                        // A title opened from Kino Hub plays through its version screen.
                        val fromKinoHub = navController.previousBackStackEntry?.destination?.route == Screen.KinoHub.route
                        navController.navigate(
                            Screen.Stream.createRoute(
                                videoId = video?.id ?: meta.id,
                                contentType = meta.type,
                                title = meta.name,
                                poster = meta.poster,
                                backdrop = meta.background,
                                logo = meta.logo,
                                season = video?.season,
                                episode = video?.episode,
                                episodeTitle = video?.title,
                                contentId = meta.id,
                                contentName = meta.name,
                                isSeriesContent = video != null,
                            ).let { if (fromKinoHub) Screen.KinoHubVersions.createRoute(it) else it },
                        )
                    },
                    onNavigateToDetail = { id, type ->
                        returnEpisode = null
                        toDetail(id, type, null)
                    },
                    onNavigateToCastDetail = { personId, name ->
                        returnEpisode = null
                        navController.navigate(Screen.CastDetail.createRoute(personId, name))
                    },
                    onNavigateToTmdbEntityBrowse = { kind, id, label, mediaType ->
                        returnEpisode = null
                        navController.navigate(Screen.TmdbEntityBrowse.createRoute(kind, id, label, mediaType))
                    },
                    returnEpisodeFocusRequest = returnEpisode?.let { DetailReturnEpisodeFocusRequest(it.first, it.second) },
                )
            }
            // Cast and browse pages open titles without an addon base URL.
            composable(Screen.CastDetail.route) {
                CastDetailScreen(onBackPress = { navController.popBackStack() }, onNavigateToDetail = { id, type -> toDetail(id, type, null) })
            }
            composable(Screen.TmdbEntityBrowse.route) {
                TmdbEntityBrowseScreen(onBackPress = { navController.popBackStack() }, onNavigateToDetail = { id, type -> toDetail(id, type, null) })
            }
            // The stream entry's whole argument bundle is passed on, so playerRoute can copy the
            // title fields from it.
            composable(Screen.Stream.route) { entry ->
                StreamScreen(onPlayStream = { stream, startPositionMs -> navController.navigate(stream.playerRoute(entry.arguments, startPositionMs)) })
            }
            // The pattern mirrors the stream pattern, so the same argument names are read here and
            // passed on to playerRoute. Playback from here always starts at 0, which playerRoute
            // leaves out of the route.
            composable(Screen.KinoHubVersions.route) { entry ->
                KinoHubVersionScreen(
                    type = entry.arguments?.getString("contentType").orEmpty(),
                    videoId = entry.arguments?.getString("videoId").orEmpty(),
                    onPlay = { stream -> navController.navigate(stream.playerRoute(entry.arguments, 0L)) },
                    onBack = { navController.popBackStack() },
                )
            }
            // Opening party media goes through a function object that calls openPartyMedia, which
            // pops this player entry and puts the stream screen in its place.
            composable(Screen.Player.route) {
                PlayerScreen(
                    onBack = { navController.popBackStack() },
                    onOpenPartyMedia = PlayerScreenOpenPartyMedia(navController),
                    onOpenCast = { personId, name -> navController.navigate(Screen.CastDetail.createRoute(personId, name)) },
                    onOpenTitle = { title -> navController.navigate(Screen.Detail.createRoute(id = title.id, type = title.apiType)) },
                )
            }
            // The see-all link from search sets fromSearch, which is read back below as the string
            // "true".
            composable(Screen.Search.route) {
                SearchScreen(
                    onNavigateToDetail = toDetail,
                    onNavigateToSeeAll = { catalogId, addonId, type ->
                        navController.navigate(Screen.CatalogSeeAll.createRoute(catalogId, addonId, type, fromSearch = true))
                    },
                )
            }
            // The see-all page reuses the Home and Search view models by taking them from those
            // entries when they are on the back stack. When an entry is missing, it falls back to
            // its own entry, which gives a fresh instance scoped to this page.
            composable(Screen.CatalogSeeAll.route) { entry ->
                val args = entry.arguments
                // A path argument missing from the bundle becomes an empty string instead of a
                // null.
                CatalogSeeAllScreen(
                    catalogId = args?.getString("catalogId").orEmpty(),
                    addonId = args?.getString("addonId").orEmpty(),
                    type = args?.getString("type").orEmpty(),
                    onNavigateToDetail = toDetail,
                    onBackPress = { navController.popBackStack() },
                    homeViewModel = hiltViewModel(navController.entryOrNull(Screen.Home.route) ?: entry),
                    isSearchMode = args?.getString("fromSearch") == "true",
                    searchViewModel = hiltViewModel(navController.entryOrNull(Screen.Search.route) ?: entry),
                )
            }
            // Uses the Home view model from Home's entry when there is one, else one scoped to
            // this entry.
            composable(Screen.Discover.route) { entry ->
                DiscoverScreen(onNavigateToDetail = toDetail, homeViewModel = hiltViewModel(navController.entryOrNull(Screen.Home.route) ?: entry))
            }
            // Cloud files skip the stream screen and open the player with only a URL, a title and
            // the "cloud" content type.
            composable(Screen.Library.route) {
                LibraryScreen(
                    onNavigateToDetail = toDetail,
                    onNavigateToServerCatalog = { connectionId, libraryId ->
                        navController.navigate(Screen.ServerCatalog.createRoute(connectionId, libraryId))
                    },
                    onPlayCloudFile = { file, url ->
                        navController.navigate(Screen.Player.createRoute(file.id, "streamUrl" to url, "title" to file.name, "contentType" to "cloud"))
                    },
                )
            }
            composable(Screen.ServerCatalog.route) { entry -> ServerCatalogDestination(navController, entry) }
            // The watch party is opened with an empty code, which still reaches the party screen
            // as an empty string rather than the argument's default.
            composable(Screen.Settings.route) {
                SettingsRoute(
                    onNavigateToAddons = { navController.navigate(Screen.AddonManager.route) },
                    onNavigateToPlugins = { navController.navigate(Screen.Plugins.route) },
                    settingsUiStyle = settingsUiStyle,
                    onNavigateToParty = { navController.navigate(Screen.WatchParty.createRoute("")) },
                )
            }
            // code comes from the route: an invite fills it, and from Settings it is empty.
            composable(Screen.WatchParty.route) { entry ->
                PartyScreen(
                    initialCode = entry.arguments?.getString("code"),
                    onOpenMedia = PartyScreenOpenMedia(navController),
                    onBack = { navController.popBackStack() },
                )
            }
            // Each header becomes one "Name: value" line. A channel with no headers gives an empty
            // string that ifEmpty turns into null, so the argument is left out. The channel's
            // content id serves as both the path video id and contentId.
            composable(Screen.KinoHubLive.route) {
                KinoHubLiveTvScreen(
                    onPlay = { channel ->
                        val contentId = KinoHubLive.contentId(channel)
                        navController.navigate(
                            Screen.Player.createRoute(
                                contentId,
                                "streamUrl" to channel.url,
                                "headers" to channel.headers.entries.joinToString("\n") { "${it.key}: ${it.value}" }.ifEmpty { null },
                                "title" to channel.name,
                                "contentId" to contentId,
                                "contentType" to "tv",
                                "logo" to channel.logo,
                            ),
                        ) {
                            // A channel switched in the player takes the place of the one playing.
                            popUpTo(Screen.KinoHubLive.route)
                        }
                    },
                    onBack = { navController.popBackStack() },
                )
            }
            composable(Screen.Collections.route) {
                CollectionManagementScreen(onEditFolder = { folderId -> navController.navigate(Screen.CollectionEditor.createRoute(folderId)) })
            }
            // Finishing the editor pops back to whichever screen opened it.
            composable(Screen.CollectionEditor.route) { CollectionEditorScreen(onDone = { navController.popBackStack() }) }
            composable(Screen.FolderDetail.route) { FolderDetailScreen(onNavigateToDetail = toDetail) }
            composable(Screen.AddonManager.route) {
                AddonManagerScreen(
                    onNavigateToCatalogOrder = { navController.navigate(Screen.CatalogOrder.route) },
                    onNavigateToCollections = { navController.navigate(Screen.Collections.route) },
                )
            }
            composable(Screen.CatalogOrder.route) { CatalogOrderScreen() }
            composable(Screen.Plugins.route) { PluginScreen() }
            composable(Screen.Account.route) { AccountScreen() }
            // Picking a profile only returns to the previous screen; the route itself carries no
            // result.
            composable(Screen.ProfileSelection.route) {
                ProfileSelectionScreen(onProfileSelected = { navController.popBackStack() })
            }
        }
    }
}

/**
 * A continue watching card plays on: the stream screen for its episode or film, at the saved
 * position unless [startFromBeginning]; [manualSelection] lists the streams without auto-play.
 */
private fun ContinueWatchingItem.streamRoute(startFromBeginning: Boolean? = null, manualSelection: Boolean? = null): String = when (this) {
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
        startFromBeginning = startFromBeginning,
        manualSelection = manualSelection,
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
        startFromBeginning = startFromBeginning,
        manualSelection = manualSelection,
    )
}

/** The entry of [route] on the back stack, or null when it is not there. */
private fun NavHostController.entryOrNull(route: String) = runCatching { getBackStackEntry(route) }.getOrNull()

/**
 * A stream picked on the stream screen plays with the title's details from that screen's [args],
 * from [startPositionMs] (the saved position it resumes at, 0 from the start).
 */
private fun Stream.playerRoute(args: Bundle?, startPositionMs: Long): String {
    // Reads any bundle value as text through toString, whatever type it is stored as. A missing
    // key gives null, and that argument is then left out of the player route.
    fun arg(name: String): String? = args?.get(name)?.toString()
    // An entry without a videoId gives an empty path value. The stream name falls back to the
    // stream's title. Headers are written one "Key: value" per line and are left out when the
    // stream carries no request header map. A start position of 0 or below becomes null, so
    // playing from the start writes no position at all.
    return Screen.Player.createRoute(
        arg("videoId").orEmpty(),
        "streamUrl" to streamUrl,
        "audioUrl" to audioUrl,
        "headers" to behaviorHints?.proxyHeaders?.request?.entries?.joinToString("\n") { "${it.key}: ${it.value}" },
        "title" to arg("title"),
        "contentId" to arg("contentId"),
        "contentType" to arg("contentType"),
        "contentName" to arg("contentName"),
        "season" to arg("season"),
        "episode" to arg("episode"),
        "episodeTitle" to arg("episodeTitle"),
        "poster" to arg("poster"),
        "backdrop" to arg("backdrop"),
        "logo" to arg("logo"),
        "streamName" to (name ?: title),
        "addonName" to addonName,
        "infoHash" to effectiveInfoHash,
        "fileIdx" to fileIdx,
        "filename" to behaviorHints?.filename,
        "bingeGroup" to behaviorHints?.bingeGroup,
        "startPositionMs" to startPositionMs.takeIf { it > 0L },
        "profileId" to arg("profileId"),
    )
}
