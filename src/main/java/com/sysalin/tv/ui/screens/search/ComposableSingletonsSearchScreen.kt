/*
 * Holds the fixed composable lambdas used by the search screen: two empty-state bodies for lazy
 * list items, a text label for row content, and icon and placeholder slots for the search field.
 * Each lambda is a val of this object, so one instance is built and then shared by every
 * composition that uses it. Strings are resolved through stringResource when a lambda runs, and
 * the icon and text colors come from SysalinTheme.colors at that time.
 */
package com.sysalin.tv.ui.screens.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.components.EmptyScreenState
import com.sysalin.tv.ui.theme.SysalinTheme

object ComposableSingletonsSearchScreen {
    /**
     * Runs inside a LazyItemScope, so it can be emitted as a lazy list item; it shares the Search
     * icon with noResultsState and differs only in its title and subtitle resources.
     */
    internal val startSearchingState: @Composable LazyItemScope.() -> Unit = {
        EmptyScreenState(
            stringResource(R.string.search_start_title),
            stringResource(R.string.search_start_subtitle),
            Icons.Default.Search
        )
    }

    internal val noResultsState: @Composable LazyItemScope.() -> Unit = {
        EmptyScreenState(
            stringResource(R.string.search_no_results_title),
            stringResource(R.string.search_no_results_subtitle),
            Icons.Default.Search
        )
    }

    /**
     * The RowScope receiver lets this be passed wherever a row-shaped content slot is expected.
     */
    internal val clearRecentText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.search_recent_clear))
    }

    /**
     * The contentDescription gives accessibility services a label, because the icon has no visible
     * text.
     */
    internal val openDiscoverIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Explore,
            contentDescription = stringResource(R.string.cd_open_discover),
            tint = SysalinTheme.colors.textPrimary
        )
    }

    /**
     * Uses textTertiary, unlike both icons here, which are tinted with textPrimary.
     */
    internal val placeholderText: @Composable () -> Unit = {
        Text(
            stringResource(R.string.search_placeholder),
            color = SysalinTheme.colors.textTertiary
        )
    }

    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = stringResource(R.string.cd_clear_search),
            tint = SysalinTheme.colors.textPrimary
        )
    }
}
