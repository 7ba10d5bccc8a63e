/*
 * Shows the experience-mode row above a settings body and lets the user flip between simple and
 * full mode after a confirmation dialog. The mode comes from ExperienceModeSettingsViewModel's
 * load state. The remembered confirming flag opens the dialog, and only the dialog's switch button
 * calls setExperienceMode. The new mode reaches the screen through the view model's flow, not
 * through local state, so the row label and content change only after the store emits it.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.ExperienceMode
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The experience mode row, then [content] for the mode read: essential (the simple mode) or every
 * setting (the full mode). Switching to the other mode asks first. Nothing shows until the mode
 * has been read.
 */
@Composable
fun ExperienceModeSettings(
    viewModel: ExperienceModeSettingsViewModel = hiltViewModel(),
    content: @Composable (essentialMode: Boolean) -> Unit,
) {
    val state by viewModel.experienceMode.collectAsStateWithLifecycle()
    // Returning here while the state is Loading skips the dialog too, so confirming can only
    // become true once a mode is loaded.
    val mode = (state as? ExperienceModeLoadState.Loaded)?.mode ?: return
    var confirming by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)) {
        SettingsActionRow(
            title = stringResource(R.string.settings_experience_mode),
            subtitle = stringResource(R.string.settings_experience_mode_subtitle),
            value = experienceModeLabel(mode),
            onClick = { confirming = true },
        )
        // content gets true only for SIMPLE; ADVANCED passes false.
        content(mode == ExperienceMode.SIMPLE)
    }
    if (confirming) {
        // The dialog always offers the other mode: SIMPLE leads to ADVANCED, and ADVANCED leads to
        // SIMPLE. The title and the message both follow this target.
        val target = if (mode == ExperienceMode.SIMPLE) ExperienceMode.ADVANCED else ExperienceMode.SIMPLE
        SysalinDialog(
            onDismiss = { confirming = false },
            title = stringResource(R.string.settings_experience_mode_confirm_title, experienceModeLabel(target)),
            subtitle = stringResource(
                if (target == ExperienceMode.ADVANCED) R.string.settings_experience_mode_full_message else R.string.settings_experience_mode_simple_message,
            ),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                Button(onClick = { confirming = false }, content = ComposableSingletonsExperienceModeConfirmationDialog.cancelLabel)
                // The dialog closes right away while the write runs in the view model's scope, so
                // the row's value may still show the old mode until the store emits.
                Button(onClick = {
                    viewModel.setExperienceMode(target)
                    confirming = false
                }) { Text(stringResource(R.string.settings_experience_mode_switch)) }
            }
        }
    }
}

@Composable
private fun experienceModeLabel(mode: ExperienceMode): String = when (mode) {
    ExperienceMode.SIMPLE -> stringResource(R.string.settings_experience_mode_simple)
    ExperienceMode.ADVANCED -> stringResource(R.string.settings_experience_mode_full)
}
