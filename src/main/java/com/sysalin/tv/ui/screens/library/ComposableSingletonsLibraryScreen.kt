/*
 * Supplies the library screen's grid items for the loading, disabled, connect and empty states,
 * plus a spacer item and several button labels. Each one is stored once as a lambda in a private
 * val and exposed by an internal getter. Grid items carry a LazyGridItemScope receiver and button
 * labels a RowScope receiver, so each can be passed only where that scope is provided. Because
 * each getter returns one stored instance, the argument stays identical between recompositions.
 */
package com.sysalin.tv.ui.screens.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.components.EmptyScreenState
import com.sysalin.tv.ui.theme.SysalinTheme

// Shared, stateless composable lambdas used by the library screen.
internal object ComposableSingletonsLibraryScreen {
    /**
     * Draws nothing itself and only calls CloudLibraryLoadingState, so its appearance is defined
     * there.
     */
    private val loadingItem: @Composable LazyGridItemScope.() -> Unit = {
        CloudLibraryLoadingState()
    }

    /**
     * The disabled, connect and empty items share the BookmarkBorder icon and a 260.dp container
     * and differ only in their title and subtitle strings, so their height stays equal when the
     * screen swaps one state for another.
     */
    private val disabledItem: @Composable LazyGridItemScope.() -> Unit = {
        EmptyScreenState(
            title = stringResource(R.string.cloud_library_disabled_title),
            subtitle = stringResource(R.string.cloud_library_disabled_message),
            icon = Icons.Default.BookmarkBorder,
            containerHeight = 260.dp
        )
    }

    private val connectItem: @Composable LazyGridItemScope.() -> Unit = {
        EmptyScreenState(
            title = stringResource(R.string.cloud_library_connect_title),
            subtitle = stringResource(R.string.cloud_library_connect_message),
            icon = Icons.Default.BookmarkBorder,
            containerHeight = 260.dp
        )
    }

    private val emptyItem: @Composable LazyGridItemScope.() -> Unit = {
        EmptyScreenState(
            title = stringResource(R.string.cloud_library_empty_title),
            subtitle = stringResource(R.string.cloud_library_empty_message),
            icon = Icons.Default.BookmarkBorder,
            containerHeight = 260.dp
        )
    }

    /**
     * The height comes from SysalinTheme at composition time, so it follows whatever theme encloses
     * the grid.
     */
    private val spacerItem: @Composable LazyGridItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(SysalinTheme.spacing.sm)
        )
    }

    private val clearSearchButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cloud_library_search_clear)
        )
    }

    private val manageListsButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.library_manage_lists)
        )
    }

    /**
     * Reads the same library_list_delete string as the delete button in the list dialogs, so
     * changing that resource changes both labels.
     */
    private val deleteListButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.library_list_delete)
        )
    }

    /**
     * Getters only hand back the stored vals, so adding a label means adding a new private val
     * plus a getter here.
     */
    internal fun getClearSearchButtonLabel(): @Composable RowScope.() -> Unit = clearSearchButtonLabel

    internal fun getSpacerItem(): @Composable LazyGridItemScope.() -> Unit = spacerItem

    internal fun getManageListsButtonLabel(): @Composable RowScope.() -> Unit = manageListsButtonLabel

    internal fun getDisabledItem(): @Composable LazyGridItemScope.() -> Unit = disabledItem

    internal fun getLoadingItem(): @Composable LazyGridItemScope.() -> Unit = loadingItem

    internal fun getEmptyItem(): @Composable LazyGridItemScope.() -> Unit = emptyItem

    internal fun getConnectItem(): @Composable LazyGridItemScope.() -> Unit = connectItem

    internal fun getDeleteListButtonLabel(): @Composable RowScope.() -> Unit = deleteListButtonLabel
}
