/*
 * Renders the advanced settings as a lazy list of toggle rows built from the view model's state,
 * followed by one fixed diagnostics card. Each row pairs a title and subtitle resource and the
 * current checked value with an event constructor. Toggling sends the negated current value back
 * through onEvent, so a row only changes its look once uiState emits the value the store now
 * holds.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

/** The advanced switches, each written through [AdvancedSettingsViewModel.onEvent], and the diagnostics card. */
@Composable
fun AdvancedSettingsContent(viewModel: AdvancedSettingsViewModel = hiltViewModel()) {
    // Collects only while the lifecycle is at least started. It begins from the StateFlow's
    // current value, which stays the default state until every source store has emitted.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The list order is the on-screen order of the rows. Each entry is (title, subtitle, checked)
    // paired with a constructor reference that takes the new Boolean and builds the matching
    // event.
    val toggles = listOf(
        Triple(R.string.advanced_rgb565_title, R.string.advanced_rgb565_subtitle, state.rgb565Enabled)
            to AdvancedSettingsEvent::SetRgb565Enabled,
        Triple(R.string.advanced_smooth_scroll_title, R.string.advanced_smooth_scroll_subtitle, state.smoothBringIntoViewEnabled)
            to AdvancedSettingsEvent::SetSmoothBringIntoViewEnabled,
        Triple(R.string.advanced_fast_horizontal_title, R.string.advanced_fast_horizontal_subtitle, state.fastHorizontalNavigationEnabled)
            to AdvancedSettingsEvent::SetFastHorizontalNavigationEnabled,
        Triple(R.string.advanced_compose_highlighter_title, R.string.advanced_compose_highlighter_subtitle, state.composeHighlighterEnabled)
            to AdvancedSettingsEvent::SetComposeHighlighterEnabled,
        Triple(R.string.advanced_player_stats_title, R.string.advanced_player_stats_subtitle, state.playerStatsHudEnabled)
            to AdvancedSettingsEvent::SetPlayerStatsHudEnabled,
        Triple(R.string.advanced_sentry_title, R.string.advanced_sentry_subtitle, state.sentryEnabled)
            to AdvancedSettingsEvent::SetSentryEnabled,
        Triple(R.string.advanced_issue_reports_title, R.string.advanced_issue_reports_subtitle, state.playbackIssueReportsEnabled)
            to AdvancedSettingsEvent::SetPlaybackIssueReportsEnabled,
    )
    LazyColumn(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
        // Rows are addressed by list index, so inserting or reordering entries in toggles shifts
        // which row each index composes.
        items(toggles.size) { index ->
            val (row, event) = toggles[index]
            val (title, subtitle, checked) = row
            // The toggle sends the opposite of what is shown: a row drawn checked = true sends,
            // for example, SetSentryEnabled(false).
            SettingsToggleRow(
                title = stringResource(title),
                subtitle = stringResource(subtitle),
                checked = checked,
                onToggle = { viewModel.onEvent(event(!checked)) },
            )
        }
        // Appended after all the toggle rows; it reuses the stored capture-free lambda rather than
        // building new content on each composition.
        item(content = ComposableSingletonsDiagnosticsCard.noPlaybackDataCard)
    }
}
