/*
 * Holds the text labels for the library list dialogs' buttons and for the name and description
 * fields. Each label is a lambda built once in this object and handed out only through an internal
 * getter. Every getter returns the same stored instance on each call, so a caller that passes one
 * as a slot gives Compose an unchanged argument across recompositions. Each label reads its text
 * through stringResource when it composes, so the text follows the current resources rather than
 * being fixed when the object is created.
 */
package com.sysalin.tv.ui.screens.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.sysalin.tv.R

// Shared, stateless composable lambdas used by the library list dialogs.
internal object ComposableSingletonsLibraryListDialogs {
    /**
     * Button labels take a RowScope receiver, so they fit only content slots that run inside a
     * RowScope.
     */
    private val createButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.library_list_create)
        )
    }

    private val editButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.library_list_edit)
        )
    }

    private val moveUpButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.library_list_move_up)
        )
    }

    private val moveDownButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.library_list_move_down)
        )
    }

    private val deleteButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.library_list_delete)
        )
    }

    private val closeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.library_list_close)
        )
    }

    /**
     * The two field labels have no receiver and use the Material 3 Text, not the TV Text used for
     * the buttons, so they fit a plain composable slot.
     */
    private val nameFieldLabel: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = stringResource(R.string.library_list_name_label)
        )
    }

    private val descriptionFieldLabel: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = stringResource(R.string.library_list_description_label)
        )
    }

    internal fun getCreateButtonLabel(): @Composable RowScope.() -> Unit = createButtonLabel

    internal fun getMoveUpButtonLabel(): @Composable RowScope.() -> Unit = moveUpButtonLabel

    internal fun getDeleteButtonLabel(): @Composable RowScope.() -> Unit = deleteButtonLabel

    internal fun getEditButtonLabel(): @Composable RowScope.() -> Unit = editButtonLabel

    internal fun getDescriptionFieldLabel(): @Composable () -> Unit = descriptionFieldLabel

    internal fun getNameFieldLabel(): @Composable () -> Unit = nameFieldLabel

    internal fun getCloseButtonLabel(): @Composable RowScope.() -> Unit = closeButtonLabel

    internal fun getMoveDownButtonLabel(): @Composable RowScope.() -> Unit = moveDownButtonLabel
}
