/*
 * Holds fixed pieces of settings UI as top-level composable lambdas, so each call site receives
 * the same lambda instance instead of a new one. The LazyItemScope lambda fits a lazy list item,
 * and the RowScope lambdas fit row-based content slots such as button content. None of them takes
 * parameters: text comes from string resources, and colours, type and spacing come from the theme.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * Small secondary-coloured text. Its padding uses theme spacing, sm above and xxs below, with
 * nothing set at the sides.
 */
internal val mdblistRatingOrderSubtitle: (@Composable LazyItemScope.() -> Unit) =
    {
        Text(
            text = stringResource(R.string.mdblist_rating_order_subtitle),
            color = SysalinTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(
                top = SysalinTheme.spacing.sm,
                bottom = SysalinTheme.spacing.xxs
            )
        )
    }

/**
 * Holds only the localized label. Any click or focus handling belongs to whatever receives this
 * lambda.
 */
internal val mdblistCancelButton: (@Composable RowScope.() -> Unit) =
    {
        Text(text = stringResource(R.string.action_cancel))
    }

/**
 * Same shape as the cancel label, with only the string resource changed.
 */
internal val mdblistClearButton: (@Composable RowScope.() -> Unit) =
    {
        Text(text = stringResource(R.string.action_clear))
    }

// Decorative arrow glyphs; hidden from accessibility services.
internal val mdblistSortUpIcon: (@Composable RowScope.() -> Unit) =
    {
        Text(
            text = "▲",
            modifier = Modifier.clearAndSetSemantics { },
            style = MaterialTheme.typography.bodySmall
        )
    }

/**
 * Uses the same bodySmall style and cleared semantics as the up arrow, so both direction glyphs
 * render at one text size.
 */
internal val mdblistSortDownIcon: (@Composable RowScope.() -> Unit) =
    {
        Text(
            text = "▼",
            modifier = Modifier.clearAndSetSemantics { },
            style = MaterialTheme.typography.bodySmall
        )
    }
