/*
 * Renders the auto sync settings rows from the state flows of AutoSyncPreferences, and sends each
 * change back through it along with the context. A master toggle flips the enabled flag, and the
 * tolerance slider and thorough-mode toggle appear only while it is on. The enabled argument
 * disables every row without hiding it.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncPreferences

@Composable
fun autoSyncSettingsItems(
    enabled: Boolean
) {
    val context = LocalContext.current
    // Runs on every recomposition, before any of the preference flows below is collected.
    AutoSyncPreferences.ensureLoaded(context)
    val autoSyncEnabled by AutoSyncPreferences.enabled.collectAsStateWithLifecycle()

    SettingsToggleRow(
        title = stringResource(R.string.autosync_setting_title),
        subtitle = stringResource(R.string.autosync_setting_description),
        checked = autoSyncEnabled,
        onToggle = { AutoSyncPreferences.setEnabled(context, !autoSyncEnabled) },
        enabled = enabled
    )

    // The detailed options are only shown while auto sync is turned on
    if (autoSyncEnabled) {
        val toleranceMs by AutoSyncPreferences.syncToleranceMs.collectAsStateWithLifecycle()
        val aggressive by AutoSyncPreferences.aggressiveMode.collectAsStateWithLifecycle()

        SliderSettingsItem(
            label = stringResource(R.string.autosync_tolerance_title),
            subtitle = stringResource(R.string.autosync_tolerance_description),
            valueText = if (toleranceMs <= 0) stringResource(R.string.autosync_tolerance_off)
            else stringResource(R.string.autosync_tolerance_value, toleranceMs),
            value = toleranceMs,
            valueRange = AutoSyncPreferences.syncToleranceOptionsMs,
            onValueChange = { AutoSyncPreferences.setSyncToleranceMs(context, it) },
            enabled = enabled
        )

        SettingsToggleRow(
            title = stringResource(R.string.autosync_thorough_title),
            subtitle = stringResource(R.string.autosync_thorough_description),
            checked = aggressive,
            onToggle = { AutoSyncPreferences.setAggressiveMode(context, !aggressive) },
            enabled = enabled
        )
    }
}
