/*
 * Turns a pending launch Intent into navigation once a layout has been chosen. It opens Stream
 * when the extras include both videoId and name. Otherwise it opens Detail for contentId and
 * contentType.
 */
package com.sysalin.tv

import android.content.Intent
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.sysalin.tv.ui.navigation.Screen

internal suspend fun MainActivity.navigateToPendingLaunch(
    layoutChosen: Boolean,
    navController: NavHostController,
    pendingLaunch: State<Intent?>
): Unit {
    val intent = pendingLaunch.value ?: return
    if (!layoutChosen) return
    // Cleared before the extras are checked, so an intent lacking contentId or contentType is
    // dropped, not retried.
    pendingLaunchIntent.value = null
    val contentId = intent.getStringExtra("contentId") ?: return
    val contentType = intent.getStringExtra("contentType") ?: return
    val videoId = intent.getStringExtra("videoId")
    val name = intent.getStringExtra("name")

    // If either videoId or name is missing, the user goes to Detail instead.
    if (videoId != null && name != null) {
        val poster = intent.getStringExtra("poster")
        val backdrop = intent.getStringExtra("backdrop")
        val logo = intent.getStringExtra("logo")
        // A missing extra reads as -1 and becomes null, while season 0 stays 0.
        val season = intent.getIntExtra("season", -1).takeIf { it >= 0 }
        val episode = intent.getIntExtra("episode", -1).takeIf { it >= 0 }
        val episodeTitle = intent.getStringExtra("episodeTitle")
        // A content type of "series" or "SERIES" sets isSeriesContent, and name fills both title
        // and contentName.
        navController.navigate(
            Screen.Stream.createRoute(
                videoId = videoId,
                contentType = contentType,
                title = name,
                poster = poster,
                backdrop = backdrop,
                logo = logo,
                season = season,
                episode = episode,
                episodeTitle = episodeTitle,
                contentId = contentId,
                contentName = name,
                isSeriesContent = contentType.equals("series", ignoreCase = true),
                fromDeepLink = true
            ),
        )
    } else {
        navController.navigate(
            Screen.Detail.createRoute(
                id = contentId,
                type = contentType,
            ),
        )
    }
    return
}
