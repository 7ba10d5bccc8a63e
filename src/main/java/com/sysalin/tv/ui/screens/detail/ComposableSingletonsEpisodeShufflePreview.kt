/*
 * Defines two reusable row-scoped composable lambdas with the same layout: an 18dp icon followed
 * by a localized label that is padded 8dp from it.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.sysalin.tv.R

/**
 * The icon has a null content description because the label next to it already names the action,
 * so accessibility services announce it only once.
 */
internal val backLambda: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Text(
        androidx.compose.ui.res.stringResource(R.string.action_back),
        modifier = Modifier.padding(start = 8.dp)
    )
}

/**
 * Same layout as the back content but with the shuffle icon and shuffle-again label; keep both
 * sizes in step so the two read alike.
 */
internal val shuffleAgainLambda: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Shuffle,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Text(
        androidx.compose.ui.res.stringResource(R.string.shuffle_again),
        modifier = Modifier.padding(start = 8.dp)
    )
}
