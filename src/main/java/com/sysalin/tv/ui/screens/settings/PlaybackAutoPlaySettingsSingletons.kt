/*
 * Provides three fixed button labels (cancel, none, save) as top-level RowScope composable
 * lambdas. Each holds only a localized Text, so one shared instance can be passed as button
 * content.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text

import com.sysalin.tv.R

internal val playbackCancelButton: (@Composable RowScope.() -> Unit) =
    {
        Text(text = stringResource(R.string.action_cancel))
    }

/**
 * This file sets only the label text, not what choosing none does.
 */
internal val playbackNoneButton: (@Composable RowScope.() -> Unit) =
    {
        Text(text = stringResource(R.string.action_none))
    }

internal val playbackSaveButton: (@Composable RowScope.() -> Unit) =
    {
        Text(text = stringResource(R.string.action_save))
    }
