/*
 * Holds shared composable lambdas that each draw one Text from a string resource. They are typed
 * as RowScope content, so they can fill row-shaped slots such as a button body. As object
 * properties, each is built once and reused by every caller.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.sysalin.tv.R

// Button labels for the continue-watching item actions.
object ComposableSingletonsContinueWatchingSection {
    internal val goToDetailsLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.cw_action_go_to_details))
    }

    internal val playManuallyLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.play_manually))
    }

    internal val startFromBeginningLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.cw_action_start_from_beginning))
    }

    /**
     * This reads the hero mark-watched string, so editing that resource also changes this label.
     */
    internal val markWatchedLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.hero_mark_watched))
    }

    internal val removeLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.cw_action_remove))
    }
}
