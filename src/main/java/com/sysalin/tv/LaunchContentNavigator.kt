/*
 * Opens content named by launch parameters once a layout has been chosen. It goes to a Stream
 * route when the launch mode is "stream" and both a video id and a name are present. Otherwise it
 * goes to a Detail route for the content id and type.
 */
package com.sysalin.tv

import androidx.navigation.NavHostController
import com.sysalin.tv.ui.navigation.Screen

internal suspend fun navigateToLaunchContent(
    launchContentId: String?,
    launchContentType: String?,
    layoutChosen: Boolean,
    launchMode: String?,
    launchVideoId: String?,
    launchName: String?,
    navController: NavHostController,
    launchPoster: String?,
    launchBackdrop: String?,
    launchLogo: String?,
    launchSeason: Int?,
    launchEpisode: Int?,
    launchEpisodeTitle: String?
): Unit {
    // A missing id or type, or no chosen layout, ends the call with no navigation.
    launchContentId ?: return
    launchContentType ?: return
    if (!layoutChosen) return
    // Example: mode "stream" with a videoId but a null name falls through to Detail.
    if (launchMode == "stream" && launchVideoId != null && launchName != null) {
        // No popUpTo or launchSingleTop is given, so the route is pushed on top of the current
        // stack. launchName fills both title and contentName.
        navController.navigate(
            Screen.Stream.createRoute(
                videoId = launchVideoId,
                contentType = launchContentType,
                title = launchName,
                poster = launchPoster,
                backdrop = launchBackdrop,
                logo = launchLogo,
                season = launchSeason,
                episode = launchEpisode,
                episodeTitle = launchEpisodeTitle,
                contentId = launchContentId,
                contentName = launchName,
                isSeriesContent = launchContentType.equals("series", ignoreCase = true),
                fromDeepLink = true
            ),
        )
    } else {
        navController.navigate(
            Screen.Detail.createRoute(
                id = launchContentId,
                type = launchContentType,
            ),
        )
    }
    return
}
