package com.sysalin.tv.ui.navigation

import androidx.navigation.NavHostController
import com.sysalin.tv.core.party.PartyMedia

/**
 * Opens the party's title on the stream screen (where the host's source is marked), in place of
 * the player that was showing another title.
 */
internal fun openPartyMedia(navController: NavHostController, media: PartyMedia) {
    val route = Screen.Stream.createRoute(
        videoId = media.videoId,
        contentType = media.type,
        title = media.title,
        poster = media.poster,
        backdrop = media.backdrop,
        logo = media.logo,
        season = media.season,
        episode = media.episode,
        episodeTitle = media.episodeTitle,
        contentId = media.metaId,
        contentName = media.title,
        isSeriesContent = media.season != null && media.episode != null,
    )
    navController.navigate(route) {
        popUpTo(Screen.Player.route) { inclusive = true }
        launchSingleTop = true
    }
}
