/*
 * Renders the audio part of the playback settings screen and the picker dialogs it opens.
 * PlaybackAudioSection draws rows from a PlayerSettings snapshot: action rows change nothing
 * themselves but call onOpenDialog with a PlaybackDialog value, while toggles hand a suspend block
 * to onUpdate, which runs it with a PlaybackSettingsViewModel receiver. The caller then passes the
 * open dialog to AudioSettingsDialogs. That function shows the matching picker, sends the chosen
 * value through onUpdate, and then calls onDismiss. Small label helpers turn stored codes, ints
 * and enums into localized text, and the rows and the dialogs share them so both show the same
 * wording.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sysalin.tv.R
import com.sysalin.tv.data.local.AVAILABLE_SUBTITLE_LANGUAGES
import com.sysalin.tv.data.local.AudioOutputChannels
import com.sysalin.tv.data.local.DownmixLfeLevel
import com.sysalin.tv.data.local.NightMode
import com.sysalin.tv.data.local.PlayerPreference
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.data.local.getDisplayName

/**
 * Every row takes its state from settings and reports changes upward. The section never writes
 * settings directly, so the rows show a new value only after a new PlayerSettings is passed in.
 */
@Composable
fun PlaybackAudioSection(
    settings: PlayerSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
    onOpenDialog: (PlaybackDialog) -> Unit,
) {
    val usesExoPlayerEngine = settings.usesExoPlayerEngine
    // Any preference other than EXTERNAL counts as internal. Every row below uses this flag as its
    // enabled state, so with an external player the rows stay visible but cannot be used.
    val usesInternalPlayer = settings.playerPreference != PlayerPreference.EXTERNAL

    SettingsNote(
        text = stringResource(R.string.audio_passthrough_info),
    )
    SettingsActionRow(
        title = stringResource(R.string.audio_preferred_lang),
        subtitle = null,
        value = audioLanguageLabel(settings.preferredAudioLanguage),
        onClick = { onOpenDialog(PlaybackDialog.AUDIO_LANGUAGE) },
        enabled = usesInternalPlayer,
    )
    SettingsActionRow(
        title = stringResource(R.string.sub_secondary_lang),
        subtitle = null,
        value = secondaryAudioLanguageLabel(settings.secondaryPreferredAudioLanguage),
        onClick = { onOpenDialog(PlaybackDialog.SECONDARY_AUDIO_LANGUAGE) },
        enabled = usesInternalPlayer,
    )
    // When the ExoPlayer engine is not in use, skip silence and night mode are left out entirely
    // rather than greyed out.
    if (usesExoPlayerEngine) {
        SettingsToggleRow(
            title = stringResource(R.string.audio_skip_silence),
            subtitle = stringResource(R.string.audio_skip_silence_sub),
            checked = settings.skipSilence,
            onToggle = { onUpdate { toggleSkipSilence(settings) } },
            enabled = usesInternalPlayer,
        )
        SettingsActionRow(
            title = stringResource(R.string.audio_night_mode),
            subtitle = stringResource(R.string.audio_night_mode_sub),
            value = nightModeLabel(settings.nightMode),
            onClick = { onOpenDialog(PlaybackDialog.NIGHT_MODE) },
            enabled = usesInternalPlayer,
        )
    }
    // This row sits outside the engine check, so it appears for any engine and is gated only by
    // usesInternalPlayer.
    SettingsToggleRow(
        title = stringResource(R.string.audio_remember_delay_per_device),
        subtitle = stringResource(R.string.audio_remember_delay_per_device_sub),
        checked = settings.rememberAudioDelayPerDevice,
        onToggle = { onUpdate { toggleRememberAudioDelayPerDevice(settings) } },
        enabled = usesInternalPlayer,
    )

    if (usesExoPlayerEngine) {
        SettingsSectionLabel(text = stringResource(R.string.audio_advanced_section))
        SettingsNote(
            text = stringResource(R.string.audio_advanced_warning),
            tone = SettingsNoteTone.Warning,
        )
        SettingsActionRow(
            title = stringResource(R.string.audio_decoder_priority),
            subtitle = null,
            value = decoderPriorityLabel(settings.decoderPriority),
            onClick = { onOpenDialog(PlaybackDialog.DECODER_PRIORITY) },
            enabled = usesInternalPlayer,
        )
        // The checked state and the block of rows below both read effectiveDownmixEnabled, so the
        // toggle and the extra rows always agree. The toggle is enabled only when
        // isPreferAppDecoder is also true.
        SettingsToggleRow(
            title = stringResource(R.string.audio_enable_downmix_title),
            subtitle = stringResource(R.string.audio_enable_downmix_subtitle),
            checked = settings.effectiveDownmixEnabled,
            onToggle = { onUpdate { toggleDownmixEnabled(settings) } },
            enabled = usesInternalPlayer && settings.isPreferAppDecoder,
        )
        // The channel count, keep-original and LFE level rows exist only while
        // effectiveDownmixEnabled is true. Turning downmix off removes them from the column
        // instead of disabling them.
        if (settings.effectiveDownmixEnabled) {
            SettingsActionRow(
                title = stringResource(R.string.audio_number_of_channels),
                subtitle = null,
                value = settings.audioOutputChannels.displayLabel,
                onClick = { onOpenDialog(PlaybackDialog.AUDIO_OUTPUT_CHANNELS) },
                enabled = usesInternalPlayer,
            )
            SettingsToggleRow(
                title = stringResource(R.string.audio_maintain_original_audio_on_downmix_title),
                subtitle = stringResource(R.string.audio_maintain_original_audio_on_downmix_subtitle),
                checked = settings.maintainOriginalAudioOnDownmix,
                onToggle = { onUpdate { playbackAudioMaintainOriginalOnDownmix(this, settings) } },
                enabled = usesInternalPlayer,
            )
            // The LFE level row is enabled only when the selected output layout reports hasLfe as
            // false. For layouts that have their own LFE channel, the row is shown but locked.
            SettingsActionRow(
                title = stringResource(R.string.audio_downmix_lfe_level),
                subtitle = stringResource(R.string.audio_downmix_lfe_level_sub),
                value = downmixLfeLevelLabel(settings.downmixLfeLevel),
                onClick = { onOpenDialog(PlaybackDialog.DOWNMIX_LFE_LEVEL) },
                enabled = usesInternalPlayer && !settings.audioOutputChannels.hasLfe,
            )
        }
        // The switch shows effectiveTunnelingEnabled and can be changed only when
        // isTunnelingCompatible is true.
        SettingsToggleRow(
            title = stringResource(R.string.audio_tunneled),
            subtitle = stringResource(R.string.audio_tunneled_sub),
            checked = settings.effectiveTunnelingEnabled,
            onToggle = { onUpdate { playbackAudioTunnelingEnabled(this, settings) } },
            enabled = usesInternalPlayer && settings.isTunnelingCompatible,
        )
        // Both checked and enabled require decoderPriority != 0. For example, with priority 0
        // (device only) and forceOpticalPassthrough stored as true, the switch shows off and is
        // locked. With priority 1 or 2, it shows the stored value.
        SettingsToggleRow(
            title = stringResource(R.string.audio_force_optical_passthrough),
            subtitle = stringResource(R.string.audio_force_optical_passthrough_sub),
            checked = settings.forceOpticalPassthrough && settings.decoderPriority != 0,
            onToggle = { onUpdate { playbackAudioForceOpticalPassthrough(this, settings) } },
            enabled = usesInternalPlayer && settings.decoderPriority != 0,
        )
    }
}

/**
 * Three keyword codes, matched case-sensitively, map to fixed strings. Any other code is looked up
 * by exact match in AVAILABLE_SUBTITLE_LANGUAGES, and if no entry is found the raw code is shown,
 * so an unlisted "xx" displays as "xx".
 */
@Composable
fun audioLanguageLabel(code: String): String {
    return when (code) {
        "default" -> stringResource(R.string.audio_lang_default)
        "device" -> stringResource(R.string.audio_lang_device)
        "original" -> stringResource(R.string.audio_lang_original)
        else -> AVAILABLE_SUBTITLE_LANGUAGES.find { it.code == code }?.getDisplayName() ?: code
    }
}

/**
 * Null means no secondary language and shows the not-set text. Only "original" is special here,
 * and it is matched ignoring case. "default" and "device" get no keyword label and go through the
 * language lookup like any other code.
 */
@Composable
private fun secondaryAudioLanguageLabel(code: String?): String = when {
    code == null -> stringResource(R.string.sub_not_set)
    code.equals("original", ignoreCase = true) -> stringResource(R.string.audio_lang_original)
    else -> AVAILABLE_SUBTITLE_LANGUAGES.find { it.code == code }?.getDisplayName() ?: code
}

/**
 * Uses the same integer scale as DecoderPriorityDialog: 0 is device only and 2 is prefer app. Any
 * other value, including 1 or an out-of-range 5, falls through to prefer device.
 */
@Composable
fun decoderPriorityLabel(priority: Int): String = when (priority) {
    0 -> stringResource(R.string.audio_decoder_device_only)
    2 -> stringResource(R.string.audio_decoder_prefer_app)
    else -> stringResource(R.string.audio_decoder_prefer_device)
}

/**
 * The when covers every DownmixLfeLevel entry with no else branch, so adding an entry will not
 * compile until it has a label here.
 */
@Composable
private fun downmixLfeLevelLabel(level: DownmixLfeLevel): String = when (level) {
    DownmixLfeLevel.OFF -> stringResource(R.string.audio_downmix_lfe_level_off)
    DownmixLfeLevel.HALF -> stringResource(R.string.audio_downmix_lfe_level_half)
    DownmixLfeLevel.FULL -> stringResource(R.string.audio_downmix_lfe_level_full)
}

/**
 * The when is exhaustive over NightMode, so each mode must have a label. The row and
 * NightModeDialog use the same string resources.
 */
@Composable
private fun nightModeLabel(mode: NightMode): String = when (mode) {
    NightMode.OFF -> stringResource(R.string.audio_night_mode_off)
    NightMode.LIGHT -> stringResource(R.string.audio_night_mode_light)
    NightMode.MEDIUM -> stringResource(R.string.audio_night_mode_medium)
    NightMode.STRONG -> stringResource(R.string.audio_night_mode_strong)
}

/**
 * Shows at most one picker, chosen by dialog. Null or any PlaybackDialog value without an audio
 * branch reaches else and draws nothing. In each branch, choosing a value calls onUpdate before
 * onDismiss, while cancelling calls only onDismiss. The picker stays on screen for as long as the
 * caller keeps passing the same dialog value.
 */
@Composable
fun AudioSettingsDialogs(
    dialog: PlaybackDialog?,
    settings: PlayerSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
    onDismiss: () -> Unit,
) {
    when (dialog) {
        PlaybackDialog.AUDIO_LANGUAGE -> AudioLanguageSelectionDialog(
            selectedLanguage = settings.preferredAudioLanguage,
            onLanguageSelected = { language ->
                onUpdate { audioSettingsPreferredLanguage(this, language) }
                onDismiss()
            },
            onDismiss = onDismiss,
        )

        // The generic picker is given a none option and one extra "original" entry. Its code is
        // the value that secondaryAudioLanguageLabel recognizes.
        PlaybackDialog.SECONDARY_AUDIO_LANGUAGE -> LanguageSelectionDialog(
            title = stringResource(R.string.sub_secondary_lang),
            selectedLanguage = settings.secondaryPreferredAudioLanguage,
            showNoneOption = true,
            extraOptions = listOf("original" to stringResource(R.string.audio_lang_original)),
            onLanguageSelected = { language ->
                onUpdate { audioSettingsSecondaryPreferredLanguage(this, language) }
                onDismiss()
            },
            onDismiss = onDismiss,
        )

        PlaybackDialog.AUDIO_OUTPUT_CHANNELS -> AudioOutputChannelsDialog(
            selectedChannels = settings.audioOutputChannels,
            onChannelsSelected = { channels ->
                onUpdate { audioSettingsOutputChannels(this, channels) }
                onDismiss()
            },
            onDismiss = onDismiss,
        )

        // Options follow the declaration order of DownmixLfeLevel.entries and use the same label
        // helper as the row, so a new level appears here automatically.
        PlaybackDialog.DOWNMIX_LFE_LEVEL -> SettingsSingleChoiceDialog(
            title = stringResource(R.string.audio_downmix_lfe_level),
            options = DownmixLfeLevel.entries.map {
                SettingsPickerOption(value = it, label = downmixLfeLevelLabel(it))
            },
            selectedValue = settings.downmixLfeLevel,
            onSelect = { level ->
                onUpdate { audioSettingsDownmixLfeLevel(this, level) }
                onDismiss()
            },
            onDismiss = onDismiss,
            description = stringResource(R.string.audio_downmix_lfe_level_desc),
            maxWidth = 420.dp,
            maxHeight = 320.dp,
        )

        PlaybackDialog.NIGHT_MODE -> NightModeDialog(
            selectedMode = settings.nightMode,
            onModeSelected = { mode ->
                onUpdate { audioSettingsNightMode(this, mode) }
                onDismiss()
            },
            onDismiss = onDismiss,
        )

        PlaybackDialog.DECODER_PRIORITY -> DecoderPriorityDialog(
            selectedPriority = settings.decoderPriority,
            onPrioritySelected = { priority ->
                onUpdate { audioSettingsDecoderPriority(this, priority) }
                onDismiss()
            },
            onDismiss = onDismiss,
        )

        else -> Unit
    }
}

/**
 * Lists every AudioOutputChannels entry in declaration order, labelled with displayLabel, the same
 * text the channel count row shows.
 */
@Composable
private fun AudioOutputChannelsDialog(
    selectedChannels: AudioOutputChannels,
    onChannelsSelected: (AudioOutputChannels) -> Unit,
    onDismiss: () -> Unit,
) {
    SettingsSingleChoiceDialog(
        title = stringResource(R.string.audio_number_of_channels),
        options = AudioOutputChannels.entries.map {
            SettingsPickerOption(value = it, label = it.displayLabel)
        },
        selectedValue = selectedChannels,
        onSelect = onChannelsSelected,
        onDismiss = onDismiss,
        description = stringResource(R.string.audio_number_of_channels_desc),
        maxWidth = 420.dp,
        maxHeight = 420.dp,
    )
}

/**
 * Options are written out by hand rather than built from NightMode.entries, so a new mode would
 * not appear here unless it is added. OFF is the only option without a description line.
 */
@Composable
private fun NightModeDialog(
    selectedMode: NightMode,
    onModeSelected: (NightMode) -> Unit,
    onDismiss: () -> Unit,
) {
    SettingsSingleChoiceDialog(
        title = stringResource(R.string.audio_night_mode),
        options = listOf(
            SettingsPickerOption(NightMode.OFF, stringResource(R.string.audio_night_mode_off)),
            SettingsPickerOption(
                NightMode.LIGHT,
                stringResource(R.string.audio_night_mode_light),
                stringResource(R.string.audio_night_mode_light_desc),
            ),
            SettingsPickerOption(
                NightMode.MEDIUM,
                stringResource(R.string.audio_night_mode_medium),
                stringResource(R.string.audio_night_mode_medium_desc),
            ),
            SettingsPickerOption(
                NightMode.STRONG,
                stringResource(R.string.audio_night_mode_strong),
                stringResource(R.string.audio_night_mode_strong_desc),
            ),
        ),
        selectedValue = selectedMode,
        onSelect = onModeSelected,
        onDismiss = onDismiss,
        description = stringResource(R.string.audio_night_mode_desc),
        maxWidth = 420.dp,
        maxHeight = 320.dp,
    )
}

/**
 * Lists the three keyword codes first in a fixed order. Then come all known languages, sorted by
 * lowercased display name so sorting ignores case, each with its code in upper case as trailing
 * text (for example "en" shows "EN").
 */
@Composable
private fun AudioLanguageSelectionDialog(
    selectedLanguage: String,
    onLanguageSelected: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val specialOptions = listOf(
        "default" to stringResource(R.string.audio_lang_default),
        "device" to stringResource(R.string.audio_lang_device),
        "original" to stringResource(R.string.audio_lang_original),
    )
    // The hint is read once and attached only to the "original" option through takeIf; the other
    // options get a null description.
    val originalHint = stringResource(R.string.audio_lang_original_hint)

    SettingsSingleChoiceDialog(
        title = stringResource(R.string.audio_preferred_lang),
        options = specialOptions.map { (code, name) ->
            SettingsPickerOption(
                value = code,
                label = name,
                description = originalHint.takeIf { code == "original" },
            )
        } + AVAILABLE_SUBTITLE_LANGUAGES
            .sortedBy { it.getDisplayName().lowercase() }
            .map {
                SettingsPickerOption(
                    value = it.code,
                    label = it.getDisplayName(),
                    trailingText = it.code.uppercase(),
                )
            },
        selectedValue = selectedLanguage,
        onSelect = onLanguageSelected,
        onDismiss = onDismiss,
        maxWidth = 400.dp,
        maxHeight = 320.dp,
    )
}

/**
 * Offers the integers 0, 1 and 2 and returns the chosen int unchanged. decoderPriorityLabel and
 * the optical passthrough check (priority != 0) read values on this same scale.
 */
@Composable
fun DecoderPriorityDialog(
    selectedPriority: Int,
    onPrioritySelected: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    SettingsSingleChoiceDialog(
        title = stringResource(R.string.audio_decoder_priority),
        options = listOf(
            SettingsPickerOption(
                0,
                stringResource(R.string.audio_decoder_device_only),
                stringResource(R.string.audio_decoder_device_only_desc),
            ),
            SettingsPickerOption(
                1,
                stringResource(R.string.audio_decoder_prefer_device),
                stringResource(R.string.audio_decoder_prefer_device_desc),
            ),
            SettingsPickerOption(
                2,
                stringResource(R.string.audio_decoder_prefer_app),
                stringResource(R.string.audio_decoder_prefer_app_desc),
            ),
        ),
        selectedValue = selectedPriority,
        onSelect = onPrioritySelected,
        onDismiss = onDismiss,
        description = stringResource(R.string.audio_decoder_controls),
        maxWidth = 420.dp,
        maxHeight = 320.dp,
    )
}
