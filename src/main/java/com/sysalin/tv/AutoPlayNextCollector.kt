/*
 * Turns each auto-play-next event from the external playback tracker into navigation to the Stream
 * screen for the next episode. Each event is first offered to the tracker's claim method. Only an
 * accepted event leads to a log line and a navigate call. That call's route carries the next video
 * id, season, episode and artwork, and it replaces the Stream entry already on the back stack.
 */
package com.sysalin.tv

import android.util.Log
import androidx.navigation.NavHostController
import com.sysalin.tv.core.player.ExternalAutoNextEpisode
import com.sysalin.tv.ui.navigation.Screen
import kotlinx.coroutines.flow.FlowCollector

internal class AutoPlayNextCollector(
    private val activity: MainActivity,
    private val navController: NavHostController
) : FlowCollector<ExternalAutoNextEpisode> {
        override suspend fun emit(value: ExternalAutoNextEpisode) {
            val event = value
            // A false result drops the event without navigating, so whether a given event may open
            // the player is left to the tracker.
            val accepted = activity.externalPlaybackTracker.claimAutoPlayNextNavigation(event)
            if (!accepted) return
            Log.d(
                "MainActivity",
                "autoPlayNext received: S${event.nextSeason}E${event.nextEpisode} videoId=${event.nextVideoId}; navigating to Stream"
            )
            // isSeriesContent is true for a content type of "series" in any letter case, such as
            // "Series", and false for anything else, such as "movie".
            navController.navigate(
                Screen.Stream.createRoute(
                    videoId = event.nextVideoId,
                    contentType = event.contentType,
                    title = event.contentName,
                    poster = event.poster,
                    backdrop = event.backdrop,
                    logo = event.logo,
                    season = event.nextSeason,
                    episode = event.nextEpisode,
                    year = event.year,
                    contentId = event.contentId,
                    contentName = event.contentName,
                    isSeriesContent = event.contentType.equals("series", ignoreCase = true),
                    profileId = event.profileId
                ),
            ) {
                // Popping the most recent Stream entry, inclusive, before pushing the new one
                // keeps a single player screen on the stack rather than one per episode.
                popUpTo(Screen.Stream.route) { inclusive = true }
                launchSingleTop = true
            }
        }
    }
