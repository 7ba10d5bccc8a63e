/*
 * Provides one lazy list item that draws the essential playback settings header. Its title and
 * subtitle are looked up from string resources when the item is composed.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.sysalin.tv.R

object ComposableSingletonsEssentialPlaybackSettingsContent {
    internal val header: @Composable LazyItemScope.() -> Unit = {
        SettingsDetailHeader(
            stringResource(R.string.essential_playback_header_title),
            stringResource(R.string.essential_playback_header_subtitle)
        )
    }
}
