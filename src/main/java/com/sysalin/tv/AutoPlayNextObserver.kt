/*
 * Feeds the tracker's auto-play-next flow into an AutoPlayNextCollector and suspends until
 * collection ends or is cancelled.
 */
package com.sysalin.tv

import androidx.navigation.NavHostController

internal suspend fun MainActivity.observeAutoPlayNext(navController: NavHostController): Unit {
    externalPlaybackTracker.autoPlayNext.collect(AutoPlayNextCollector(activity = this, navController = navController))
    return
}
