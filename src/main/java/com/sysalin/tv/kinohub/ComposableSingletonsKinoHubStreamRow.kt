/*
 * Holds one stored row-slot lambda showing the no-versions action text in the titleSmall style,
 * read from MaterialTheme at composition time.
 */
package com.sysalin.tv.kinohub

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/** Composable singletons */
internal object ComposableSingletonsKinoHubStreamRow {
  val noVersionsActionLabel: @Composable RowScope.() -> Unit =
    {
        Text(
          text = KinoHubStreamLabels.noVersionsAction(),
          style = MaterialTheme.typography.titleSmall
        )
      }
}
