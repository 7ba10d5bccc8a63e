/*
 * Holds fixed composable blocks for the debug settings screen: five section headers and one
 * progress card item, each typed as a LazyItemScope item, plus the card's body typed as
 * ColumnScope content. Each header shows a string resource in titleSmall with the tertiary text
 * colour and a small bottom padding. No block takes or captures state; strings and theme values
 * are read when the block composes. The card body lays out a title, a subtitle and a row of three
 * DebugProgressIndicatorPreview samples.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

// Shared, capture-free composable blocks used by the debug settings screen.
object ComposableSingletonsDebugSettingsScreen {
    /**
     * Plain composable lambdas: a composableLambdaInstance cast to a receiver lambda type fails at
     * run time (the instance counts as a two-argument function first).
     */
    internal val popupSectionHeader: @Composable (LazyItemScope.() -> Unit) = {
            Text(
                text = stringResource(R.string.debug_section_popup),
                style = MaterialTheme.typography.titleSmall,
                color = SysalinTheme.colors.textTertiary,
                modifier = Modifier.padding(bottom = SysalinTheme.spacing.xs)
            )
    }

    /**
     * The leading sm spacer sets this header apart from the items above it; the popup header has
     * no spacer.
     */
    internal val progressSectionHeader: @Composable (LazyItemScope.() -> Unit) = {
            Spacer(Modifier.height(SysalinTheme.spacing.sm))
            Text(
                text = stringResource(R.string.debug_section_progress),
                style = MaterialTheme.typography.titleSmall,
                color = SysalinTheme.colors.textTertiary,
                modifier = Modifier.padding(bottom = SysalinTheme.spacing.xs)
            )
    }

    /**
     * Calls DebugProgressIndicatorCard with no arguments so it can be passed where a lazy list
     * item block is expected.
     */
    internal val progressIndicatorCard: @Composable (LazyItemScope.() -> Unit) = {
            DebugProgressIndicatorCard()
    }

    /**
     * Same spacer, style and padding as the other headers; only the string resource differs.
     */
    internal val featuresSectionHeader: @Composable (LazyItemScope.() -> Unit) = {
            Spacer(Modifier.height(SysalinTheme.spacing.sm))
            Text(
                text = stringResource(R.string.debug_section_features),
                style = MaterialTheme.typography.titleSmall,
                color = SysalinTheme.colors.textTertiary,
                modifier = Modifier.padding(bottom = SysalinTheme.spacing.xs)
            )
    }

    /**
     * Library heading, laid out the same way as the features heading above.
     */
    internal val librarySectionHeader: @Composable (LazyItemScope.() -> Unit) = {
            Spacer(Modifier.height(SysalinTheme.spacing.sm))
            Text(
                text = stringResource(R.string.debug_section_library),
                style = MaterialTheme.typography.titleSmall,
                color = SysalinTheme.colors.textTertiary,
                modifier = Modifier.padding(bottom = SysalinTheme.spacing.xs)
            )
    }

    /**
     * Account heading, with the same spacer, style and padding.
     */
    internal val accountSectionHeader: @Composable (LazyItemScope.() -> Unit) = {
            Spacer(Modifier.height(SysalinTheme.spacing.sm))
            Text(
                text = stringResource(R.string.debug_section_account),
                style = MaterialTheme.typography.titleSmall,
                color = SysalinTheme.colors.textTertiary,
                modifier = Modifier.padding(bottom = SysalinTheme.spacing.xs)
            )
    }

    /**
     * The ColumnScope receiver goes unused; the nested Column sets its own full width, 20.dp
     * padding and md gaps between the title, the subtitle and the sample row.
     */
    internal val progressIndicatorCardContent: @Composable (ColumnScope.() -> Unit) = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
                horizontalAlignment = Alignment.Start
            ) {
                // The primary colour with titleMedium makes this the card's main line; the
                // subtitle below uses the secondary colour and bodySmall.
                Text(
                    text = stringResource(R.string.debug_progress_indicator_title),
                    color = SysalinTheme.colors.textPrimary,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = stringResource(R.string.debug_progress_indicator_subtitle),
                    color = SysalinTheme.colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
                // The xl spacing keeps the three samples apart, and vertical centring lines up
                // their midpoints even though their sizes differ.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xl),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Fixed 18.dp size for the small sample.
                    DebugProgressIndicatorPreview(
                        label = stringResource(R.string.debug_progress_indicator_small),
                        size = 18.dp
                    )
                    // The default sample takes its size from the theme's xxxl spacing token, so it
                    // changes if that token changes.
                    DebugProgressIndicatorPreview(
                        label = stringResource(R.string.debug_progress_indicator_default),
                        size = SysalinTheme.spacing.xxxl
                    )
                    // Fixed 56.dp size for the large sample.
                    DebugProgressIndicatorPreview(
                        label = stringResource(R.string.debug_progress_indicator_large),
                        size = 56.dp
                    )
                }
            }
    }
}
