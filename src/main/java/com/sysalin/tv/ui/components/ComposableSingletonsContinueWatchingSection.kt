package com.sysalin.tv.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.sysalin.tv.R

// Button labels for the continue-watching item actions.
object `ComposableSingletons$ContinueWatchingSectionKt` {
    /**
     * Each label is a RowScope lambda held in an object, so one shared instance fills the button's
     * row slot. stringResource resolves the text at composition.
     */
    internal val `lambda$-164083137`: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.cw_action_go_to_details))
    }

    /**
     * The manual override dialog uses this same string, so a resource change affects both.
     */
    internal val `lambda$1425007620`: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.play_manually))
    }

    internal val `lambda$-2029434067`: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.cw_action_start_from_beginning))
    }

    internal val `lambda$-1256392116`: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.hero_mark_watched))
    }

    internal val `lambda$-137294168`: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.cw_action_remove))
    }
}
