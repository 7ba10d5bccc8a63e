/*
 * Holds three fixed button-label lambdas, each showing one localized string, for use in the poster
 * options dialog.
 */
package com.sysalin.tv.ui.components.posteroptions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.sysalin.tv.R

@Suppress("ObjectPropertyName", "NonAsciiCharacters", "MemberVisibilityCanBePrivate", "TopLevelPropertyNaming")
internal object ComposableSingletonsPosterOptionsDialog {
  /**
   * Each lambda is stored once in the object, so the same instance is reused on every
   * recomposition. Each is typed as RowScope content to fit a button's content slot.
   */
  val goToDetailsLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.cw_action_go_to_details))
  }

  val removeAnywayLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.action_remove_anyway))
  }

  val cancelLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.action_cancel))
  }
}
