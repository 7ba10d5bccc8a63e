/*
 * Renders the auto-play settings from a PlayerSettings snapshot. The pattern row appears only in
 * REGEX_MATCH mode, and the sources and timeout rows appear in any mode but MANUAL. The fallback
 * sliders appear only with fallback on, and the cache-hours slider only with link reuse on. Each
 * change goes through onUpdate as a suspend block run on PlaybackSettingsViewModel, and the
 * section redraws from the settings passed back in. One nullable enum chooses the open picker, and
 * each picker clears it after handing its result to onUpdate.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import com.sysalin.tv.R
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.data.local.StreamAutoPlayMode
import com.sysalin.tv.data.local.StreamAutoPlaySource
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.screens.account.InputField
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.theme.SysalinTheme

/** The auto-play pickers; at most one is open. */
private enum class AutoPlayDialog { MODE, REGEX, ADDONS, PLUGINS }

/**
 * How a stream is chosen when play is pressed: the mode (with its pattern for a smart match), the
 * sources it may come from, how long it waits, the fallback when a stream fails to start, and the
 * reuse of the last link. [addonNames] and [pluginNames] are the sources that can be selected.
 */
@Composable
internal fun PlaybackAutoPlaySection(
    settings: PlayerSettings,
    addonNames: List<String>,
    pluginNames: List<String>,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
) {
    // One nullable value instead of a flag per picker, so opening one picker replaces any other.
    var dialog by remember { mutableStateOf<AutoPlayDialog?>(null) }
    val mode = settings.streamAutoPlayMode
    SettingsActionRow(
        title = stringResource(R.string.essential_stream_selection),
        subtitle = stringResource(R.string.essential_stream_selection_subtitle),
        value = streamAutoPlayModeLabel(mode),
        onClick = { dialog = AutoPlayDialog.MODE },
    )
    if (mode == StreamAutoPlayMode.REGEX_MATCH) {
        // ifBlank shows the not-set label for an empty or whitespace-only pattern.
        SettingsActionRow(
            title = stringResource(R.string.playback_regex_title),
            subtitle = stringResource(R.string.playback_regex_subtitle),
            value = settings.streamAutoPlayRegex.ifBlank { stringResource(R.string.sub_not_set) },
            onClick = { dialog = AutoPlayDialog.REGEX },
        )
    }
    if (mode != StreamAutoPlayMode.MANUAL) {
        // Read from the snapshot, so the toggle always writes the opposite of what is shown.
        val selectedSources = settings.streamAutoPlaySource == StreamAutoPlaySource.SELECTED_SOURCES
        SettingsToggleRow(
            title = stringResource(R.string.playback_autoplay_selected_sources),
            subtitle = stringResource(R.string.playback_autoplay_selected_sources_sub),
            checked = selectedSources,
            onToggle = {
                onUpdate {
                    // Any source other than SELECTED_SOURCES switches to SELECTED_SOURCES. For
                    // example, ALL_SOURCES, shown as off, becomes SELECTED_SOURCES, and
                    // SELECTED_SOURCES, shown as on, becomes ALL_SOURCES.
                    applyStreamAutoPlaySource(
                        if (selectedSources) StreamAutoPlaySource.ALL_SOURCES else StreamAutoPlaySource.SELECTED_SOURCES,
                    )
                }
            },
        )
        if (selectedSources) {
            // The counts are the sizes of the stored selection sets, not the number of names
            // currently offered.
            SettingsActionRow(
                title = stringResource(R.string.addon_title),
                value = stringResource(R.string.playback_selected_count, settings.streamAutoPlaySelectedAddons.size),
                onClick = { dialog = AutoPlayDialog.ADDONS },
            )
            SettingsActionRow(
                title = stringResource(R.string.plugin_title),
                value = stringResource(R.string.playback_selected_count, settings.streamAutoPlaySelectedPlugins.size),
                onClick = { dialog = AutoPlayDialog.PLUGINS },
            )
        }
        // Whole seconds from 0 to 30.
        SliderSettingsItem(
            label = stringResource(R.string.playback_autoplay_timeout),
            subtitle = stringResource(R.string.playback_autoplay_timeout_sub),
            value = settings.streamAutoPlayTimeoutSeconds,
            valueText = if (settings.streamAutoPlayTimeoutSeconds == PlayerSettings.NO_STREAM_AUTO_PLAY_TIMEOUT) {
                // The NO_STREAM_AUTO_PLAY_TIMEOUT value gets its own label in place of a seconds
                // count.
                stringResource(R.string.playback_autoplay_timeout_none)
            } else {
                stringResource(R.string.playback_seconds_value, settings.streamAutoPlayTimeoutSeconds)
            },
            onValueChange = { seconds -> onUpdate { applyStreamAutoPlayTimeoutSeconds(seconds) } },
            min = 0,
            max = 30,
        )
    }
    // The toggle hands the composed settings to the view model instead of a new value.
    SettingsToggleRow(
        title = stringResource(R.string.playback_fallback_on_failure),
        subtitle = stringResource(R.string.playback_fallback_on_failure_sub),
        checked = settings.streamAutoPlayFallbackOnFailure,
        onToggle = { onUpdate { toggleStreamAutoPlayFallbackOnFailure(settings) } },
    )
    if (settings.streamAutoPlayFallbackOnFailure) {
        // From 1 to 10 sources, so the fallback cannot be set to try none.
        SliderSettingsItem(
            label = stringResource(R.string.playback_fallback_max_sources),
            value = settings.streamAutoPlayFallbackMaxSources,
            valueText = settings.streamAutoPlayFallbackMaxSources.toString(),
            onValueChange = { count -> onUpdate { updateStreamAutoPlayFallbackMaxSources(count) } },
            min = 1,
            max = 10,
        )
        // From 5 to 45 in steps of 5, which gives nine positions: 5, 10, 15 and so on up to 45.
        SliderSettingsItem(
            label = stringResource(R.string.playback_fallback_startup_timeout),
            value = settings.streamAutoPlayFallbackStartupTimeoutSeconds,
            valueText = stringResource(R.string.playback_seconds_value, settings.streamAutoPlayFallbackStartupTimeoutSeconds),
            onValueChange = { seconds -> onUpdate { updateStreamAutoPlayFallbackStartupTimeoutSeconds(seconds) } },
            min = 5,
            max = 45,
            step = 5,
        )
    }
    SettingsToggleRow(
        title = stringResource(R.string.playback_reuse_last_link),
        subtitle = stringResource(R.string.playback_reuse_last_link_sub),
        checked = settings.streamReuseLastLinkEnabled,
        onToggle = { onUpdate { toggleStreamReuseLastLinkEnabled(settings) } },
    )
    if (settings.streamReuseLastLinkEnabled) {
        // Only the seven listed hour values, from 1 to 168, are offered instead of a continuous
        // range.
        SliderSettingsItem(
            label = stringResource(R.string.playback_reuse_last_link_hours),
            value = settings.streamReuseLastLinkCacheHours,
            valueText = stringResource(R.string.playback_hours_value, settings.streamReuseLastLinkCacheHours),
            onValueChange = { hours -> onUpdate { applyStreamReuseLastLinkCacheHours(hours) } },
            valueRange = listOf(1, 6, 12, 24, 48, 72, 168),
        )
    }

    // Covers every case of the nullable enum, and null composes nothing, so no picker is shown.
    when (dialog) {
        // Options follow the declaration order of StreamAutoPlayMode and use the same labels as
        // the row. Choosing one writes it and closes the picker in the same click.
        AutoPlayDialog.MODE -> SettingsSingleChoiceDialog(
            title = stringResource(R.string.essential_stream_selection),
            options = StreamAutoPlayMode.entries.map { SettingsPickerOption(it, streamAutoPlayModeLabel(it)) },
            selectedValue = mode,
            onSelect = { selected: StreamAutoPlayMode ->
                onUpdate { applyStreamAutoPlayMode(selected) }
                dialog = null
            },
            onDismiss = { dialog = null },
        )
        AutoPlayDialog.REGEX -> StreamRegexDialog(
            initialRegex = settings.streamAutoPlayRegex,
            onSave = { regex ->
                onUpdate { applyStreamAutoPlayRegex(regex) }
                dialog = null
            },
            onDismiss = { dialog = null },
        )
        // Add-ons and plugins share one picker. Only the title, the offered names, the stored
        // selection and the apply call differ.
        AutoPlayDialog.ADDONS -> StreamAutoPlayProviderDialog(
            title = stringResource(R.string.addon_title),
            providers = addonNames,
            selected = settings.streamAutoPlaySelectedAddons,
            onSave = { selected ->
                onUpdate { applyStreamAutoPlaySelectedAddons(selected) }
                dialog = null
            },
            onDismiss = { dialog = null },
        )
        AutoPlayDialog.PLUGINS -> StreamAutoPlayProviderDialog(
            title = stringResource(R.string.plugin_title),
            providers = pluginNames,
            selected = settings.streamAutoPlaySelectedPlugins,
            onSave = { selected ->
                onUpdate { applyStreamAutoPlaySelectedPlugins(selected) }
                dialog = null
            },
            onDismiss = { dialog = null },
        )
        null -> Unit
    }
}

/**
 * There is no else branch, so a new StreamAutoPlayMode fails to compile until it gets a label
 * here.
 */
@Composable
private fun streamAutoPlayModeLabel(mode: StreamAutoPlayMode): String = when (mode) {
    StreamAutoPlayMode.MANUAL -> stringResource(R.string.stream_auto_play_manual_short)
    StreamAutoPlayMode.FIRST_STREAM -> stringResource(R.string.stream_auto_play_first_stream)
    StreamAutoPlayMode.REGEX_MATCH -> stringResource(R.string.stream_auto_play_smart_match)
}

/**
 * The sources auto-play may pick from: one card per name in [providers], toggled in and out of the
 * selection; None clears it, Save hands it to [onSave].
 */
@Composable
private fun StreamAutoPlayProviderDialog(
    title: String,
    providers: List<String>,
    selected: Set<String>,
    onSave: (Set<String>) -> Unit,
    onDismiss: () -> Unit,
) {
    // The draft is seeded from selected at first composition only, so a change to selected while
    // the dialog is open is not picked up. Nothing is stored until Save.
    val selectedState = remember { mutableStateOf(selected) }
    val focusRequester = remember { FocusRequester() }
    // The first offered name that is already selected, else the first name, else null. For
    // example, with providers A, B, C and selected {C}, focus starts on C, and with no providers
    // the value is null.
    val focusedItem = providers.firstOrNull { it in selected } ?: providers.firstOrNull()
    val itemContent = StreamAutoPlayProviderItemContent(providers, focusedItem, focusRequester, selectedState)
    @Suppress("UNCHECKED_CAST")
    val itemKey = StreamAutoPlayProviderItemKeyAt(StreamAutoPlayProviderDefaultItemKey, providers) as (Int) -> Any
    // Skipped when focusedItem is null, that is with no providers, because then no card carries
    // the requester.
    LaunchedEffect(Unit) { if (focusedItem != null) focusRequester.requestFocusAfterFrames() }

    SysalinDialog(onDismiss = onDismiss, title = title, subtitle = stringResource(R.string.playback_autoplay_sources_subtitle)) {
        // The note only adds a message: the empty list and the buttons are still composed.
        if (providers.isEmpty()) {
            SettingsNote(text = stringResource(R.string.playback_autoplay_no_sources))
        }
        LazyColumn(
            modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
        ) {
            items(
                count = providers.size,
                key = itemKey,
                contentType = StreamAutoPlayProviderContentTypeAt(StreamAutoPlayProviderDefaultItemKey, providers),
            ) { index -> itemContent(this, index) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            // Cancel drops the draft and leaves the stored selection as it was.
            Button(onClick = onDismiss, content = playbackCancelButton)
            // None empties the draft only, and Save is still needed to store the empty set.
            Button(onClick = { selectedState.value = emptySet() }, content = playbackNoneButton)
            Button(onClick = { onSave(selectedState.value) }, content = playbackSaveButton)
        }
    }
}

/**
 * The pattern a smart match looks for in a stream's name, title or description: typed, or taken
 * from a preset card. Save keeps it only when it compiles; an empty pattern matches nothing.
 */
@Composable
private fun StreamRegexDialog(
    initialRegex: String,
    onSave: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Draft text is seeded once from initialRegex, and edits stay here until a Save succeeds.
    val regex = remember { mutableStateOf(initialRegex) }
    // Null hides the error note, and any edit to the field clears it.
    val regexError = remember { mutableStateOf<String?>(null) }
    val fieldFocused = remember { mutableStateOf(false) }
    val firstPresetFocusRequester = remember { FocusRequester() }
    // Each entry pairs a label with the pattern text its preset card supplies. The list is rebuilt
    // on every composition.
    val presets = listOf(
        stringResource(R.string.playback_regex_preset_2160p) to "2160p|4k|uhd",
        stringResource(R.string.playback_regex_preset_1080p) to "1080p",
        stringResource(R.string.playback_regex_preset_hdr) to "hdr|dolby ?vision|\\bdv\\b",
    )
    // Preset cards share the draft and error states with the text field.
    val presetContent = StreamRegexItemContent(presets, firstPresetFocusRequester, regex, regexError)
    val invalidMessage = stringResource(R.string.playback_regex_invalid)
    // First focus goes to the first preset card, not to the text field.
    LaunchedEffect(Unit) { firstPresetFocusRequester.requestFocusAfterFrames() }

    SysalinDialog(onDismiss = onDismiss, title = stringResource(R.string.playback_regex_title), width = 560.dp) {
        Column {
            // StreamRegexLabel returns content that is invoked here with the Column scope. It
            // shares fieldFocused with the field's focus listener below.
            StreamRegexLabel(stringResource(R.string.playback_regex_pattern), fieldFocused)(this)
            InputField(
                value = regex.value,
                onValueChange = {
                    regex.value = it
                    regexError.value = null
                },
                label = stringResource(R.string.playback_regex_subtitle),
                modifier = Modifier.fillMaxWidth().onFocusChanged(StreamRegexFocusListener(fieldFocused)),
            )
        }
        regexError.value?.let { SettingsNote(text = it, tone = SettingsNoteTone.Danger) }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            items(count = presets.size) { index -> presetContent(this, index) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            Button(onClick = onDismiss, content = playbackCancelButton)
            // Save first compiles the draft with Regex. runCatching turns a syntax error into a
            // failure, which sets the invalid message and keeps the dialog open. For example,
            // "4k|(" fails and is not saved, while an empty draft compiles and is saved. The raw
            // text, not the compiled Regex, goes to onSave.
            Button(
                onClick = {
                    if (runCatching { Regex(regex.value) }.isSuccess) onSave(regex.value) else regexError.value = invalidMessage
                },
                content = playbackSaveButton,
            )
        }
    }
}
