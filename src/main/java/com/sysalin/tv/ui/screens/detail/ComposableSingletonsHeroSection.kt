/*
 * Provides a composable lambda scoped to AnimatedVisibilityScope, so it can serve as the content
 * of an animated visibility block that shows the localized press-back trailer hint.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * Styling comes entirely from the theme: label typography, tertiary text color and the small
 * spacing step below it.
 */
internal val pressBackTrailerLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        text = androidx.compose.ui.res.stringResource(R.string.hero_press_back_trailer),
        style = MaterialTheme.typography.labelMedium,
        color = SysalinTheme.colors.textTertiary,
        modifier = Modifier.padding(bottom = SysalinTheme.spacing.sm)
    )
}
