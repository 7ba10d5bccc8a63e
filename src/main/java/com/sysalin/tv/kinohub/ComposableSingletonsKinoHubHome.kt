/*
 * Holds one stored animated-content lambda that shows WatchInfo for the given Spot, always with
 * isLive false.
 */
package com.sysalin.tv.kinohub

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable

/** Composable singletons */
internal object ComposableSingletonsKinoHubHome {
  val watchInfo: @Composable AnimatedContentScope.(Spot) -> Unit =
    { spot ->
        WatchInfo(spot = spot, isLive = false)
      }
}
