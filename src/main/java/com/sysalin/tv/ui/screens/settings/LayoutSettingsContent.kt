/*
 * Builds the layout settings list from LayoutSettingsViewModel's uiState and the experience mode,
 * and owns one local dialog for the custom poster URL pattern. The private choices and toggle
 * helpers add LazyColumn items whose callbacks send changes out. Hero catalogs go through onEvent;
 * the other preferences go through write. Chips and toggles hold no local state: each reads
 * uiState, so a change shows only when it comes back from the view model.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Button
import com.sysalin.tv.R
import com.sysalin.tv.core.poster.CustomPosterScreen
import com.sysalin.tv.domain.model.ContinueWatchingCardStyle
import com.sysalin.tv.domain.model.ContinueWatchingClickAction
import com.sysalin.tv.domain.model.ContinueWatchingSortMode
import com.sysalin.tv.domain.model.DiscoverLocation
import com.sysalin.tv.domain.model.ExperienceMode
import com.sysalin.tv.domain.model.FocusedPosterTrailerPlaybackTarget
import com.sysalin.tv.domain.model.HomeLayout
import com.sysalin.tv.domain.model.SettingsUiStyle
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.screens.account.InputField
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The Layout section: the sections [visibleLayoutSections] picks for the experience mode, each
 * preference written through [LayoutSettingsViewModel.write].
 */
@Composable
fun LayoutSettingsContent(
    viewModel: LayoutSettingsViewModel = hiltViewModel(),
    experienceModeViewModel: ExperienceModeSettingsViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val mode by experienceModeViewModel.experienceMode.collectAsStateWithLifecycle()
    // Anything other than a loaded ADVANCED mode counts as essential, so while the mode is still
    // Loading the essential set of sections is shown.
    val essentialMode = (mode as? ExperienceModeLoadState.Loaded)?.mode != ExperienceMode.ADVANCED
    // remember keeps one requester across recompositions; it is passed to heroCatalogItem.
    val firstHeroCatalogFocusRequester = remember { FocusRequester() }
    var editingPosterUrl by remember { mutableStateOf(false) }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
        // focusedPosterHasOptions is true only for HomeLayout.MODERN; visibleLayoutSections
        // decides how this and essentialMode pick the sections.
        visibleLayoutSections(essentialMode, focusedPosterHasOptions = state.homeLayout == HomeLayout.MODERN).forEach { section ->
            when (section) {
                LayoutSection.HOME_LAYOUT -> {
                    choices(R.string.layout_home_layout, HomeLayout.entries, state.homeLayout) { viewModel.write { setHomeLayout(it) } }
                    item { SettingsSectionLabel(stringResource(R.string.layout_hero_catalogs)) }
                    // Hero catalog taps go through onEvent, which changes heroCatalogKeys in
                    // uiState at once and then saves the list.
                    heroCatalogItem(state.availableCatalogs, state, viewModel::onEvent, firstHeroCatalogFocusRequester)
                    item {
                        // Reset stores an empty selection list; whatever default applies then is
                        // up to the readers of that setting.
                        Button(
                            onClick = { viewModel.write { setHeroCatalogSelections(emptyList()) } },
                            content = ComposableSingletonsLayoutCardSettings.resetDefaultLabel,
                        )
                    }
                    choices(R.string.layout_discover_location, DiscoverLocation.entries, state.discoverLocation) { viewModel.write { setDiscoverLocation(it) } }
                    toggle(R.string.layout_modern_sidebar, state.modernSidebarEnabled, R.string.layout_modern_sidebar_subtitle) { viewModel.write { setModernSidebarEnabled(it) } }
                    // The collapsed toggle is offered only while the modern sidebar is on. Turning
                    // the sidebar off leaves the stored collapsed value untouched.
                    if (state.modernSidebarEnabled) {
                        toggle(R.string.layout_sidebar_collapsed, state.sidebarCollapsed) { viewModel.write { setSidebarCollapsed(it) } }
                    }
                    choices(R.string.layout_settings_style, SettingsUiStyle.entries, state.settingsUiStyle) { viewModel.write { setSettingsUiStyle(it) } }
                    // clickAction, sortMode and cardStyle start as null. With a null current, the
                    // default selected test is false for every entry, so no chip is marked until a
                    // value arrives.
                    choices(R.string.layout_cw_click_action, ContinueWatchingClickAction.entries, state.clickAction) { viewModel.write { setContinueWatchingClickAction(it) } }
                    choices(R.string.layout_cw_sort_mode, ContinueWatchingSortMode.entries, state.sortMode) { viewModel.write { setContinueWatchingSortMode(it) } }
                    choices(R.string.layout_cw_card_style, ContinueWatchingCardStyle.entries, state.cardStyle) { viewModel.write { setContinueWatchingCardStyle(it) } }
                    toggle(R.string.layout_hide_unreleased, state.hideUnreleasedContent) { viewModel.write { setHideUnreleasedContent(it) } }
                    toggle(R.string.layout_next_up_furthest, state.nextUpFromFurthestEpisode) { viewModel.write { setNextUpFromFurthestEpisode(it) } }
                    item {
                        SettingsActionRow(
                            title = stringResource(R.string.layout_custom_poster_url),
                            subtitle = stringResource(R.string.layout_custom_poster_url_subtitle),
                            value = state.customPosterUrlPattern,
                            onClick = { editingPosterUrl = true },
                        )
                    }
                    // Each screen is a chip of its own; choosing one adds it to or takes it from the set.
                    choices(R.string.layout_custom_poster_screens, CustomPosterScreen.entries, null, selected = { it in state.customPosterScreens }) { screen ->
                        val screens = state.customPosterScreens
                        // The set comes from the state captured when this item was composed. For
                        // example, with screens = {A}, tapping A writes {} and tapping B writes
                        // {A, B}.
                        viewModel.write { setCustomPosterScreens(if (screen in screens) screens - screen else screens + screen) }
                    }
                }
                LayoutSection.FOCUSED_POSTER -> {
                    item { SettingsSectionLabel(stringResource(R.string.layout_focused_poster)) }
                    toggle(R.string.layout_focused_poster_expand, state.focusedPosterBackdropExpandEnabled) { viewModel.write { setFocusedPosterBackdropExpandEnabled(it) } }
                    item { SettingsSectionLabel(stringResource(R.string.layout_focused_poster_expand_delay)) }
                    item {
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                            // Only 1, 2, 3 and 5 seconds are offered. A stored delay outside this
                            // list, such as 4, leaves no chip selected.
                            listOf(1, 2, 3, 5).forEach { seconds ->
                                SettingsChoiceChip("$seconds s", seconds == state.focusedPosterBackdropExpandDelaySeconds, onClick = {
                                    viewModel.write { setFocusedPosterBackdropExpandDelaySeconds(seconds) }
                                })
                            }
                        }
                    }
                    toggle(R.string.layout_focused_poster_trailer, state.focusedPosterBackdropTrailerEnabled) { viewModel.write { setFocusedPosterBackdropTrailerEnabled(it) } }
                    toggle(R.string.layout_focused_poster_trailer_muted, state.focusedPosterBackdropTrailerMuted) { viewModel.write { setFocusedPosterBackdropTrailerMuted(it) } }
                    choices(R.string.layout_focused_poster_trailer_target, FocusedPosterTrailerPlaybackTarget.entries, state.focusedPosterBackdropTrailerPlaybackTarget) {
                        viewModel.write { setFocusedPosterBackdropTrailerPlaybackTarget(it) }
                    }
                }
            }
        }
    }
    if (editingPosterUrl) {
        // remember fills the draft from the pattern when the dialog opens, and later store updates
        // don't change it while the dialog is open. Closing the dialog drops the draft, so
        // reopening starts again from the stored pattern.
        var pattern by remember { mutableStateOf(state.customPosterUrlPattern) }
        SysalinDialog(onDismiss = { editingPosterUrl = false }, title = stringResource(R.string.layout_custom_poster_url)) {
            InputField(value = pattern, onValueChange = { pattern = it }, label = stringResource(R.string.layout_custom_poster_url), modifier = Modifier.fillMaxWidth())
            SettingsDialogActionRow {
                SettingsDialogActionButton(text = stringResource(R.string.action_cancel), onClick = { editingPosterUrl = false })
                // Save passes the text as typed, including an empty string, and closes the dialog
                // before the save has finished.
                SettingsDialogActionButton(
                    text = stringResource(R.string.action_save),
                    primary = true,
                    onClick = {
                        viewModel.setCustomPosterUrlPattern(pattern)
                        editingPosterUrl = false
                    },
                )
            }
        }
    }
}

/** A titled row of chips, one per entry of [values], named after the entry. */
@OptIn(ExperimentalLayoutApi::class)
private fun <T : Enum<T>> LazyListScope.choices(
    title: Int,
    values: List<T>,
    current: T?,
    selected: (T) -> Boolean = { it == current },
    onSelect: (T) -> Unit,
) {
    // Each call adds two LazyColumn items: the title label and a single FlowRow holding every
    // chip.
    item { SettingsSectionLabel(stringResource(title)) }
    item {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
        ) {
            values.forEach { value ->
                val label = value.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
                // By default selected compares against current, but callers can pass their own
                // test, as the poster-screen set does.
                SettingsChoiceChip(label, selected(value), onClick = { onSelect(value) })
            }
        }
    }
}

/**
 * The callback gets the opposite of checked as it was drawn, so a tap always requests the reverse
 * of what the row showed, even if the state changes before the tap is handled.
 */
private fun LazyListScope.toggle(title: Int, checked: Boolean, subtitle: Int? = null, onToggle: (Boolean) -> Unit) {
    item { SettingsToggleRow(title = stringResource(title), subtitle = subtitle?.let { stringResource(it) }, checked = checked, onToggle = { onToggle(!checked) }) }
}
