/*
 * Draws the subtitle block of the playback settings screen and the dialogs its rows open.
 * PlaybackSubtitlesSection reads one PlayerSettings snapshot and emits labelled groups of rows. A
 * row either asks the caller to open a dialog by passing a PlaybackDialog value to onOpenDialog,
 * or hands onUpdate a suspend block that runs with the PlaybackSettingsViewModel as receiver. The
 * caller keeps track of which dialog is open and passes it back as the dialog argument of
 * SubtitleSettingsDialogs. That function shows the matching picker, and after a pick it queues the
 * update and then calls onDismiss.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.R
import com.sysalin.tv.data.local.AVAILABLE_SUBTITLE_LANGUAGES
import com.sysalin.tv.data.local.LibassRenderMode
import com.sysalin.tv.data.local.LibassRenderScale
import com.sysalin.tv.data.local.PlayerPreference
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.data.local.SubtitleStyleSettings
import com.sysalin.tv.data.local.getDisplayName
import com.sysalin.tv.ui.theme.SysalinPrimitives

/**
 * Palette offered as the choices in the HDR text color dialog further down.
 */
val SubtitleSettingsTextColors = listOf(
    Color.White,
    Color(0xFFD9D9D9),
    Color.Yellow,
    Color.Cyan,
    Color.Green,
    Color.Magenta,
    Color(0xFFFF6B6B),
    Color(0xFFFFA500),
    Color(0xFF90EE90)
)

/**
 * Palette of outline colors, running from black through two neutral tones to white.
 */
val SubtitleSettingsOutlineColors = listOf(
    Color.Black,
    SysalinPrimitives.neutral900,
    SysalinPrimitives.neutral750,
    Color.White
)

/**
 * Each toggle passes the receiver view model together with the subtitle snapshot captured at this
 * composition, so the helper works out the flipped value from the state the row was drawn with.
 */
@Composable
internal fun PlaybackSubtitlesSection(
    settings: PlayerSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
    onOpenDialog: (PlaybackDialog) -> Unit
) {
    val subtitle = settings.subtitleStyle
    // Any preference other than EXTERNAL counts as the internal player.
    val isInternalPlayer = settings.playerPreference != PlayerPreference.EXTERNAL
    // Example: with EXTERNAL and forwarding off, both flags are false and every row below is
    // disabled. With EXTERNAL and forwarding on, the two language rows are enabled, while the rows
    // gated on isInternalPlayer stay disabled.
    val externalSubtitleForwardingActive = isInternalPlayer || settings.externalPlayerForwardSubtitles

    // ── LANGUAGES ─────────────────────────────────────────────────────────────
    SettingsSectionLabel(stringResource(R.string.sub_languages_label))

    // The language rows depend on forwarding rather than on the internal player, so they stay
    // usable with an external player that receives subtitles.
    SettingsActionRow(
        title = stringResource(R.string.sub_preferred_lang),
        value = subtitleLanguageLabel(subtitle),
        onClick = { onOpenDialog(PlaybackDialog.SUBTITLE_LANGUAGE) },
        enabled = externalSubtitleForwardingActive
    )
    // A null code shows the not-set text. A code missing from AVAILABLE_SUBTITLE_LANGUAGES also
    // falls through to not-set, because find returns null.
    SettingsActionRow(
        title = stringResource(R.string.sub_secondary_lang),
        value = subtitle.secondaryPreferredLanguage
            ?.let { code -> AVAILABLE_SUBTITLE_LANGUAGES.find { it.code == code }?.getDisplayName() }
            ?: stringResource(R.string.sub_not_set),
        onClick = { onOpenDialog(PlaybackDialog.SECONDARY_SUBTITLE_LANGUAGE) },
        enabled = externalSubtitleForwardingActive
    )
    // Receives only isInternalPlayer and places its rows between the language pickers and the
    // forced-subtitle toggle.
    autoSyncSettingsItems(isInternalPlayer)
    SettingsToggleRow(
        title = stringResource(R.string.sub_use_forced_subtitles),
        subtitle = stringResource(R.string.sub_use_forced_subtitles_desc),
        checked = subtitle.useForcedSubtitles,
        onToggle = { onUpdate { toggleUseForcedSubtitles(this, subtitle) } },
        enabled = isInternalPlayer
    )
    SettingsToggleRow(
        title = stringResource(R.string.sub_show_only_preferred_languages),
        subtitle = stringResource(R.string.sub_show_only_preferred_languages_desc),
        checked = subtitle.showOnlyPreferredLanguages,
        onToggle = { onUpdate { toggleSubtitleShowOnlyPreferredLanguages(this, subtitle) } },
        enabled = isInternalPlayer
    )
    SettingsToggleRow(
        title = stringResource(R.string.sub_strip_sdh),
        subtitle = stringResource(R.string.sub_strip_sdh_desc),
        checked = subtitle.stripSdh,
        onToggle = { onUpdate { toggleSubtitleStripSdh(this, subtitle) } },
        enabled = isInternalPlayer
    )

    // ── APPEARANCE ────────────────────────────────────────────────────────────
    SettingsSectionLabel(stringResource(R.string.sub_style_label))

    SettingsActionRow(
        title = stringResource(R.string.sub_appearance),
        subtitle = stringResource(R.string.sub_appearance_desc),
        onClick = { onOpenDialog(PlaybackDialog.SUBTITLE_APPEARANCE) },
        enabled = isInternalPlayer
    )
    SettingsToggleRow(
        title = stringResource(R.string.sub_hdr_style),
        subtitle = stringResource(R.string.sub_hdr_style_sub),
        checked = subtitle.hdrStyleEnabled,
        onToggle = { onUpdate { toggleSubtitleHdrStyleEnabled(this, subtitle) } },
        enabled = isInternalPlayer
    )
    // The HDR rows are only composed while HDR style is on, so turning it off removes them instead
    // of greying them out.
    if (subtitle.hdrStyleEnabled) {
        // The stored color value is wrapped in a Compose Color so the row can draw its swatch.
        ColorSettingsItem(
            label = stringResource(R.string.sub_hdr_text_color),
            currentValue = Color(subtitle.hdrTextColor),
            onClick = { onOpenDialog(PlaybackDialog.SUBTITLE_HDR_TEXT_COLOR) },
            enabled = isInternalPlayer
        )
        // The range 0 to 100 with step 5 gives 21 stops. A stored 35 is shown as "35%".
        SliderSettingsItem(
            label = stringResource(R.string.sub_hdr_brightness),
            value = subtitle.hdrBrightness,
            valueText = "${subtitle.hdrBrightness}%",
            min = 0,
            max = 100,
            step = 5,
            onValueChange = { value -> onUpdate { applySubtitleHdrBrightness(this, value) } },
            enabled = isInternalPlayer
        )
        SettingsToggleRow(
            title = stringResource(R.string.sub_hdr_dim_player_controls),
            subtitle = stringResource(R.string.sub_hdr_dim_player_controls_sub),
            checked = subtitle.hdrDimPlayerControls,
            onToggle = { onUpdate { toggleSubtitleHdrDimPlayerControls(this, subtitle) } },
            enabled = isInternalPlayer
        )
    }

    // ── ADVANCED (libass) ────────────────────────────────────────────────────
    SettingsSectionLabel(stringResource(R.string.sub_advanced_section))

    // Reads useLibass from the top-level settings rather than from the subtitle style, and passes
    // the whole settings object to the toggle helper.
    SettingsToggleRow(
        title = stringResource(R.string.sub_libass),
        subtitle = stringResource(R.string.sub_libass_sub),
        checked = settings.useLibass,
        onToggle = { onUpdate { toggleUseLibass(this, settings) } },
        enabled = isInternalPlayer
    )
    // The render mode and scale rows exist only while libass is on.
    if (settings.useLibass) {
        // When tunneling is in effect, the row shows OVERLAY whatever mode is stored, swaps in the
        // tunneled explanation and is disabled. Example: a stored VIDEO_EFFECT with tunneling on
        // displays the overlay label, and the stored value is left untouched.
        SettingsActionRow(
            title = stringResource(R.string.sub_libass_render_mode),
            subtitle = if (settings.effectiveTunnelingEnabled) {
                stringResource(R.string.sub_libass_render_mode_tunneled_sub)
            } else {
                stringResource(R.string.sub_libass_render_mode_sub)
            },
            value = if (settings.effectiveTunnelingEnabled) {
                libassRenderModeLabel(LibassRenderMode.OVERLAY)
            } else {
                libassRenderModeLabel(settings.libassRenderMode)
            },
            onClick = { onOpenDialog(PlaybackDialog.LIBASS_RENDER_MODE) },
            enabled = !settings.effectiveTunnelingEnabled
        )
        // This row passes no enabled flag, so it takes the row's default instead of following
        // isInternalPlayer or tunneling.
        SettingsActionRow(
            title = stringResource(R.string.sub_libass_render_scale),
            subtitle = stringResource(R.string.sub_libass_render_scale_sub),
            value = settings.libassRenderScale.label,
            onClick = { onOpenDialog(PlaybackDialog.LIBASS_RENDER_SCALE) }
        )
    }
}

@Composable
internal fun subtitleLanguageLabel(style: SubtitleStyleSettings): String {
    return when {
        style.preferredLanguage == "none" -> stringResource(R.string.action_none)
        style.isPreferredLanguageSystemDefault() -> stringResource(R.string.appearance_language_system)
        else -> AVAILABLE_SUBTITLE_LANGUAGES.find { it.code == style.preferredLanguage }
            ?.getDisplayName()
            ?: stringResource(R.string.appearance_language_system)
    }
}

@Composable
private fun libassRenderModeLabel(mode: LibassRenderMode): String = when (mode) {
    LibassRenderMode.VIDEO_EFFECT -> stringResource(R.string.sub_libass_render_mode_video_effect)
    LibassRenderMode.OVERLAY -> stringResource(R.string.sub_libass_render_mode_overlay)
}

@Composable
internal fun SubtitleSettingsDialogs(
    dialog: PlaybackDialog?,
    settings: PlayerSettings,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
    onDismiss: () -> Unit
) {
    val subtitle = settings.subtitleStyle

    when (dialog) {
        PlaybackDialog.SUBTITLE_LANGUAGE -> {
            // The extra "device" option gives the mapped selectedLanguage something to highlight
            // when the stored preference is the system default.
            LanguageSelectionDialog(
                title = stringResource(R.string.sub_preferred_lang),
                selectedLanguage = when {
                    // The dialog speaks in its own codes: null means the "none" sentinel and
                    // "device" means system default. Whatever code is picked, including null or
                    // "device", goes to setSubtitlePreferredLanguage as-is.
                    subtitle.preferredLanguage == "none" -> null
                    subtitle.isPreferredLanguageSystemDefault() -> "device"
                    else -> subtitle.preferredLanguage
                },
                showNoneOption = true,
                extraOptions = listOf("device" to stringResource(R.string.appearance_language_system)),
                onLanguageSelected = { code ->
                    onUpdate { setSubtitlePreferredLanguage(this, code) }
                    onDismiss()
                },
                onDismiss = onDismiss
            )
        }

        PlaybackDialog.SECONDARY_SUBTITLE_LANGUAGE -> {
            // The stored secondary code is passed straight through, so null highlights the none
            // option and the picked code, null included, goes to setSubtitleSecondaryLanguage.
            LanguageSelectionDialog(
                title = stringResource(R.string.sub_secondary_lang),
                selectedLanguage = subtitle.secondaryPreferredLanguage,
                showNoneOption = true,
                onLanguageSelected = { code ->
                    onUpdate { setSubtitleSecondaryLanguage(this, code) }
                    onDismiss()
                },
                onDismiss = onDismiss
            )
        }

        PlaybackDialog.SUBTITLE_APPEARANCE -> {
            // Receives onUpdate and onDismiss itself and decides when to apply changes and close.
            // Unlike the pickers, nothing here dismisses it.
            SubtitleAppearanceDialog(
                style = subtitle,
                onUpdate = onUpdate,
                onDismiss = onDismiss
            )
        }

        PlaybackDialog.SUBTITLE_HDR_TEXT_COLOR -> {
            // The current HDR color is converted to a Color so the palette entry can be marked as
            // selected.
            ColorSelectionDialog(
                title = stringResource(R.string.sub_hdr_text_color),
                colors = SubtitleSettingsTextColors,
                selectedColor = Color(subtitle.hdrTextColor),
                onColorSelected = { color ->
                    onUpdate { setSubtitleHdrTextColor(this, color) }
                    onDismiss()
                },
                onDismiss = onDismiss
            )
        }

        PlaybackDialog.LIBASS_RENDER_SCALE -> {
            // Options are built from every LibassRenderScale entry in declaration order, reusing
            // each entry's own label, so new scales appear without changes here.
            SettingsSingleChoiceDialog(
                title = stringResource(R.string.sub_libass_render_scale),
                options = LibassRenderScale.entries.map { scale ->
                    SettingsPickerOption(value = scale, label = scale.label, description = null)
                },
                selectedValue = settings.libassRenderScale,
                onSelect = { scale ->
                    onUpdate { setLibassRenderScale(this, scale) }
                    onDismiss()
                },
                onDismiss = onDismiss
            )
        }

        PlaybackDialog.LIBASS_RENDER_MODE -> {
            // The two modes are listed by hand, OVERLAY first. This dialog opens only from the
            // mode row, which is disabled under tunneling, so it always highlights the stored mode
            // rather than the forced overlay.
            SettingsSingleChoiceDialog(
                title = stringResource(R.string.sub_libass_render_mode),
                options = listOf(
                    SettingsPickerOption(
                        value = LibassRenderMode.OVERLAY,
                        label = stringResource(R.string.sub_libass_render_mode_overlay),
                        description = stringResource(R.string.sub_libass_render_mode_overlay_sub)
                    ),
                    SettingsPickerOption(
                        value = LibassRenderMode.VIDEO_EFFECT,
                        label = stringResource(R.string.sub_libass_render_mode_video_effect),
                        description = stringResource(R.string.sub_libass_render_mode_video_effect_sub)
                    )
                ),
                selectedValue = settings.libassRenderMode,
                onSelect = { mode ->
                    onUpdate { setLibassRenderMode(this, mode) }
                    onDismiss()
                },
                onDismiss = onDismiss
            )
        }

        else -> Unit
    }
}
