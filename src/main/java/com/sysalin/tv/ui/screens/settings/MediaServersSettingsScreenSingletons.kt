/*
 * Supplies the fixed lazy-list items for the servers settings list as top-level composable
 * lambdas: two section headings and an empty-state message. Each is stored once, so the same
 * lambda instance is reused wherever it is passed.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * Both headings go through ServerSectionLabel, so heading styling is defined in one place and not
 * here.
 */
internal val serversConnectedLabel: (@Composable LazyItemScope.() -> Unit) =
    {
        ServerSectionLabel(stringResource(R.string.servers_section_connected))
    }

/**
 * Only horizontal sm padding is applied. Vertical spacing is left to the surrounding list.
 */
internal val serversEmptyText: (@Composable LazyItemScope.() -> Unit) =
    {
        Text(
            text = stringResource(R.string.servers_empty),
            color = SysalinTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(horizontal = SysalinTheme.spacing.sm)
        )
    }

internal val serversAddLabel: (@Composable LazyItemScope.() -> Unit) =
    {
        ServerSectionLabel(stringResource(R.string.servers_section_add))
    }
