/*
 * Renders the ambient-mode settings card: a toggle and, while the mode is enabled, rows that open
 * a timeout picker and a catalog picker. Settings and the catalog list come from the view model's
 * uiState flow, and every change goes back through its setters, so the card holds only two local
 * flags that choose which dialog is open. Saved catalog keys are matched against the offered
 * catalogs before they are counted in the row label or preselected in the dialog.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.AmbientModeSettings

@Composable
fun AmbientModeSettingsCard(
    viewModel: AmbientModeSettingsViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val settings = uiState.settings
    // Dialog visibility lives only in this composition, not in the view model; remember keeps it
    // across recompositions.
    var showTimeoutDialog by remember { mutableStateOf(false) }
    var showCatalogDialog by remember { mutableStateOf(false) }
    // Only keep saved keys that still match an available catalog.
    val availableCatalogKeys = uiState.catalogs.map { it.key }
    // For example, saved keys [a, b, x] with catalogs offering a and b give [a, b], so the row
    // reports 2.
    val selectedKeys = settings.catalogKeys.filter { it in availableCatalogKeys }

    SettingsGroupCard(
        title = stringResource(R.string.ambient_mode_title),
        subtitle = stringResource(R.string.ambient_mode_subtitle),
        modifier = Modifier.fillMaxWidth(),
    ) {
        SettingsToggleRow(
            title = stringResource(R.string.ambient_mode_title),
            subtitle = stringResource(R.string.ambient_mode_enabled_subtitle),
            checked = settings.enabled,
            onToggle = { viewModel.setEnabled(!settings.enabled) },
        )

        // The timeout and catalog rows appear only while the mode is enabled.
        if (settings.enabled) {
            SettingsActionRow(
                title = stringResource(R.string.ambient_mode_timeout),
                subtitle = stringResource(R.string.ambient_mode_timeout_subtitle),
                value = timeoutLabel(settings.timeoutMinutes),
                onClick = { showTimeoutDialog = true },
            )

            SettingsActionRow(
                title = stringResource(R.string.ambient_mode_catalogs),
                subtitle = stringResource(R.string.ambient_mode_catalogs_subtitle),
                value = if (selectedKeys.isEmpty()) {
                    stringResource(R.string.ambient_mode_catalogs_default)
                } else {
                    // The count string gets the number selected and the cap of 3, which must stay
                    // equal to maxSelections in the catalog dialog.
                    stringResource(R.string.ambient_mode_catalogs_count, selectedKeys.size, 3)
                },
                onClick = { showCatalogDialog = true },
                enabled = uiState.catalogs.isNotEmpty(),
            )
        }
    }

    if (showTimeoutDialog) {
        SettingsSingleChoiceDialog(
            title = stringResource(R.string.ambient_mode_timeout),
            subtitle = stringResource(R.string.ambient_mode_timeout_subtitle),
            options = AmbientModeSettings.TIMEOUT_OPTIONS_MINUTES.map { minutes ->
                SettingsPickerOption(
                    value = minutes,
                    label = timeoutLabel(minutes),
                )
            },
            selectedValue = settings.timeoutMinutes,
            onSelect = { minutes ->
                viewModel.setTimeoutMinutes(minutes)
                showTimeoutDialog = false
            },
            onDismiss = { showTimeoutDialog = false },
            maxHeight = 360.dp,
        )
    }

    if (showCatalogDialog) {
        SettingsMultiChoiceDialog(
            title = stringResource(R.string.ambient_mode_catalogs),
            subtitle = stringResource(R.string.ambient_mode_catalogs_dialog_subtitle),
            options = uiState.catalogs.map { catalog ->
                SettingsPickerOption(
                    value = catalog.key,
                    label = catalog.title,
                    description = catalog.source,
                )
            },
            selectedValues = selectedKeys,
            maxSelections = 3,
            onConfirm = { keys ->
                viewModel.setCatalogKeys(keys)
                showCatalogDialog = false
            },
            onDismiss = { showCatalogDialog = false },
            width = 620.dp,
            maxListHeight = 460.dp,
        )
    }
}

/**
 * Minutes is passed twice: once to pick the plural form and once as the format argument, so 1
 * gives the singular form filled with 1.
 */
@Composable
private fun timeoutLabel(minutes: Int): String =
    pluralStringResource(R.plurals.ambient_mode_timeout_minutes, minutes, minutes)
