/*
 * Maps settings categories to their section composables and builds the Settings route on top of
 * SettingsScreen. SettingsRoute gives the shell defaultSettingsSections and renders each selected
 * category. Content discovery and Party get navigation callbacks and the shell's focus requester;
 * every other category goes through SettingsSectionContent. Audio and Subtitles share
 * PlaybackSettingsPane, which collects player settings from its view model and runs each write as
 * a coroutine on the composition's scope. Theme choice and the custom theme dialog read and write
 * through ThemeSettingsViewModel.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.AppTheme
import com.sysalin.tv.domain.model.SettingsUiStyle
import com.sysalin.tv.ui.theme.SysalinTheme
import kotlinx.coroutines.launch

/** The section composables the shell hosts, for the sections whose pieces the first commit has. */
@Composable
fun SettingsSectionContent(category: SettingsCategory) {
    // CONTENT_DISCOVERY and PARTY are handled by SettingsRoute before it calls this. Any category
    // without a branch here falls to else and renders nothing.
    when (category) {
        SettingsCategory.THEME -> ThemeSettingsContent()
        SettingsCategory.LAYOUT -> LayoutSettingsContent()
        // ExperienceModeSettings hands its content an essential-mode flag. When it is true, the
        // loading-overlay toggle sits above the reduced playback settings; when it is false, the
        // full playback settings are shown instead.
        SettingsCategory.PLAYBACK -> ExperienceModeSettings { essentialMode ->
            if (essentialMode) {
                LoadingOverlayToggle()
                EssentialPlaybackSettingsContent()
            } else {
                PlaybackSettingsContent()
            }
        }
        SettingsCategory.AUDIO, SettingsCategory.SUBTITLES -> PlaybackSettingsPane(category)
        SettingsCategory.TRACKING -> TrackingSettingsContent()
        SettingsCategory.DEBRID -> DebridSettingsScreen()
        SettingsCategory.AMBIENT -> AmbientModeSettingsCard()
        SettingsCategory.ADVANCED -> AdvancedSettingsContent()
        // About is a plain scrolling Column, not a lazy list, so all three blocks are composed at
        // once.
        SettingsCategory.ABOUT -> Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)) {
            UpdateChannelSettings(requester = null)
            LicensesAttributionsRow()
            SupportersContributorsContent()
        }
        SettingsCategory.DEBUG -> DebugSettingsContent()
        else -> Unit
    }
}

/** Hosts the audio or subtitle section with its dialogs, writing through [PlaybackSettingsViewModel]. */
@Composable
fun PlaybackSettingsPane(category: SettingsCategory, viewModel: PlaybackSettingsViewModel = hiltViewModel()) {
    // playerSettings holds a nullable value; null means the settings have not loaded yet.
    val settings by viewModel.playerSettings.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    var dialog by remember { mutableStateOf<PlaybackDialog?>(null) }
    // Wraps a suspending view-model block in a coroutine on the composition's scope, so sections
    // and dialogs can call write methods from click handlers. The scope is cancelled when the pane
    // leaves composition, which also cancels any write still running.
    val onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit = { block -> scope.launch { viewModel.block() } }
    // This early return comes after the remember calls, so the open-dialog state is kept while
    // settings load. Until they load, the pane draws nothing, not even an open dialog.
    val current = settings ?: return
    // The list holds a single item, so the whole section is composed as one block inside a lazy
    // scroll container.
    LazyColumn(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                if (category == SettingsCategory.AUDIO) {
                    PlaybackAudioSection(settings = current, onUpdate = onUpdate, onOpenDialog = { dialog = it })
                } else {
                    PlaybackSubtitlesSection(settings = current, onUpdate = onUpdate, onOpenDialog = { dialog = it })
                }
            }
        }
    }
    // At most one dialog is open, chosen by the PlaybackDialog value a section set through
    // onOpenDialog. The dialog host gets the same settings snapshot as the section and clears the
    // state on dismiss.
    dialog?.let { open ->
        if (category == SettingsCategory.AUDIO) {
            AudioSettingsDialogs(dialog = open, settings = current, onUpdate = onUpdate, onDismiss = { dialog = null })
        } else {
            SubtitleSettingsDialogs(dialog = open, settings = current, onUpdate = onUpdate, onDismiss = { dialog = null })
        }
    }
}

/** The player's loading overlay on or off, written by [toggleLoadingOverlay]. */
@Composable
private fun LoadingOverlayToggle(viewModel: PlaybackSettingsViewModel = hiltViewModel()) {
    val settings by viewModel.playerSettings.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // The row is disabled until settings load. Each click hands the snapshot current at click time
    // to toggleLoadingOverlay in a new coroutine.
    SettingsToggleRow(
        title = stringResource(R.string.settings_loading_overlay),
        subtitle = stringResource(R.string.settings_loading_overlay_subtitle),
        checked = settings?.loadingOverlayEnabled == true,
        onToggle = { settings?.let { current -> scope.launch { viewModel.toggleLoadingOverlay(current) } } },
        enabled = settings != null,
    )
}

/** The theme: the built-in themes, and the custom one made in [CustomThemeDialog]. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ThemeSettingsContent(viewModel: ThemeSettingsViewModel = hiltViewModel()) {
    val selection by viewModel.themeSelection.collectAsStateWithLifecycle()
    // Whether CustomThemeDialog is showing. Plain remember means it is not saved across activity
    // recreation.
    var editing by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
        ) {
            // A null theme marks the default chip as selected. Its label reuses the audio
            // "default" string.
            SettingsChoiceChip(stringResource(R.string.audio_lang_default), selection.theme == null, onClick = { viewModel.setTheme(null) })
            // CUSTOM gets no chip; the custom theme is reached through the action row and dialog
            // below. Each label is the enum name in lower case with '_' turned into a space and
            // the first letter capitalised, so an entry named MIDNIGHT_BLUE would read "Midnight
            // blue".
            AppTheme.entries.filter { it != AppTheme.CUSTOM }.forEach { theme ->
                val label = theme.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
                SettingsChoiceChip(label, selection.theme == theme, onClick = { viewModel.setTheme(theme) })
            }
        }
        SettingsActionRow(
            title = stringResource(R.string.custom_theme_title),
            subtitle = stringResource(R.string.custom_theme_subtitle),
            onClick = { editing = true },
        )
        AppLanguageRow()
    }
    // The dialog opens with the stored custom colours and gradients allowed. Save passes the
    // edited colours to saveCustomTheme and closes the dialog in the same click; dismiss closes it
    // without saving.
    if (editing) {
        CustomThemeDialog(
            initialColors = selection.customColors,
            allowGradient = true,
            onSave = { colors ->
                viewModel.saveCustomTheme(colors)
                editing = false
            },
            onDismiss = { editing = false },
        )
    }
}

/** The sections the first commit has content for, in rail order. */
@Composable
fun defaultSettingsSections(): List<SettingsSectionSpec> = listOf(
    SettingsSectionSpec(SettingsCategory.THEME, SettingsSectionDestination.Inline, stringResource(R.string.settings_section_theme)),
    SettingsSectionSpec(SettingsCategory.LAYOUT, SettingsSectionDestination.Inline, stringResource(R.string.settings_section_layout)),
    SettingsSectionSpec(SettingsCategory.PLAYBACK, SettingsSectionDestination.Inline, stringResource(R.string.settings_section_playback)),
    SettingsSectionSpec(SettingsCategory.AUDIO, SettingsSectionDestination.Inline, stringResource(R.string.settings_section_audio)),
    SettingsSectionSpec(SettingsCategory.SUBTITLES, SettingsSectionDestination.Inline, stringResource(R.string.settings_section_subtitles)),
    SettingsSectionSpec(SettingsCategory.CONTENT_DISCOVERY, SettingsSectionDestination.Inline, stringResource(R.string.settings_content_discovery)),
    SettingsSectionSpec(SettingsCategory.TRACKING, SettingsSectionDestination.Inline, stringResource(R.string.settings_section_tracking)),
    SettingsSectionSpec(SettingsCategory.DEBRID, SettingsSectionDestination.Inline, stringResource(R.string.settings_section_debrid)),
    SettingsSectionSpec(SettingsCategory.AMBIENT, SettingsSectionDestination.Inline, stringResource(R.string.ambient_mode_title)),
    SettingsSectionSpec(SettingsCategory.ADVANCED, SettingsSectionDestination.Inline, stringResource(R.string.settings_section_advanced)),
    SettingsSectionSpec(SettingsCategory.ABOUT, SettingsSectionDestination.Inline, stringResource(R.string.settings_section_about)),
    SettingsSectionSpec(SettingsCategory.DEBUG, SettingsSectionDestination.Inline, stringResource(R.string.settings_section_debug)),
    SettingsSectionSpec(SettingsCategory.PARTY, SettingsSectionDestination.Inline, stringResource(R.string.party_title)),
)

/**
 * The Settings destination: the shell over [defaultSettingsSections], as a rail or, in the classic
 * [settingsUiStyle], as a top bar. The addon and plugin managers are screens of their own, opened
 * through [onNavigateToAddons]/[onNavigateToPlugins]; back from them, the shell's focus requester
 * brings focus to the row that opened them.
 */
@Composable
fun SettingsRoute(
    onNavigateToAddons: () -> Unit,
    onNavigateToPlugins: () -> Unit,
    showPlugins: Boolean = true,
    settingsUiStyle: SettingsUiStyle = SettingsUiStyle.MODERN,
    onNavigateToParty: () -> Unit = {},
) {
    // Only CLASSIC puts the sections in a top bar; every other style keeps the side rail.
    SettingsScreen(sections = defaultSettingsSections(), topBar = settingsUiStyle == SettingsUiStyle.CLASSIC) { category, focusRequester ->
        when (category) {
            // Only this branch and PARTY get the shell's focus requester. The section uses it as
            // its initial focus target, so after the addon or plugin screen returns, the shell can
            // put focus back on it. SettingsSectionContent takes no requester.
            SettingsCategory.CONTENT_DISCOVERY -> ContentDiscoverySettingsContent(
                onNavigateToAddons = onNavigateToAddons,
                onNavigateToPlugins = onNavigateToPlugins,
                showPlugins = showPlugins,
                initialFocusRequester = focusRequester,
            )
            // Party settings show an entry that opens the party screen through onNavigateToParty,
            // and they take the shell's focus requester like Content discovery.
            SettingsCategory.PARTY -> com.sysalin.tv.ui.screens.party.PartySettingsContent(onOpen = onNavigateToParty, initialFocusRequester = focusRequester)
            else -> SettingsSectionContent(category)
        }
    }
}
