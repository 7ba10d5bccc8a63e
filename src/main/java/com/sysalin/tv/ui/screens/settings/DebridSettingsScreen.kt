/*
 * Builds the Debrid settings list once the view model's settings have loaded. The list holds three
 * masked key fields, the on/off switch, two template fields and the cached-only switch, with
 * shared label items between them. The text fields keep local state seeded from the first loaded
 * settings and write every edit through the view model. The switches instead read the settings
 * directly and send the negated value. hasKey, taken from the loaded settings, decides whether the
 * on/off switch is enabled and whether the add-key notice appears.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.core.debrid.DebridService
import com.sysalin.tv.ui.screens.account.InputField
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The Debrid section: the account keys, then debrid on or off once a key is set, the name and
 * description templates of debrid streams and the cached-only filter.
 */
@Composable
fun DebridSettingsScreen(viewModel: DebridSettingsViewModel = hiltViewModel()) {
    // Null until the view model has read the stored settings. Later emissions recompose the
    // switches and hasKey.
    val loaded by viewModel.settings.collectAsStateWithLifecycle()
    // Nothing is drawn until the settings exist, so the fields below never start from a
    // placeholder.
    val settings = loaded ?: return
    // These five states have no remember key, so each is seeded once from the first loaded
    // settings. Later store changes do not reset text the user is editing.
    var realDebridKey by remember { mutableStateOf(settings.realDebridApiKey) }
    var premiumizeKey by remember { mutableStateOf(settings.premiumizeApiKey) }
    var torboxKey by remember { mutableStateOf(settings.torboxApiKey) }
    var nameTemplate by remember { mutableStateOf(settings.streamNameTemplate) }
    var descriptionTemplate by remember { mutableStateOf(settings.streamDescriptionTemplate) }
    // True when any DebridService has a non-empty key in the stored settings, and false when all
    // are empty. It reads the store, not the local field text. So after typing a first character
    // into the Torbox field, the switch becomes enabled only once that write reaches the store and
    // settings re-emit.
    val hasKey = DebridService.entries.any { it.apiKey(settings).isNotEmpty() }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
        item(content = ComposableSingletonsDebridSettingsScreen.experimentalNotice)
        item(content = ComposableSingletonsDebridSettingsScreen.accountSectionLabel)
        item {
            // Shown masked; each keystroke updates the local text and saves it through the view
            // model.
            InputField(
                value = realDebridKey,
                onValueChange = { realDebridKey = it; viewModel.setRealDebridApiKey(it) },
                label = stringResource(R.string.debrid_real_debrid_key),
                modifier = Modifier.fillMaxWidth(),
                isPassword = true,
            )
        }
        item {
            InputField(
                value = premiumizeKey,
                onValueChange = { premiumizeKey = it; viewModel.setPremiumizeApiKey(it) },
                label = stringResource(R.string.debrid_premiumize_key),
                modifier = Modifier.fillMaxWidth(),
                isPassword = true,
            )
        }
        item {
            InputField(
                value = torboxKey,
                onValueChange = { torboxKey = it; viewModel.setTorboxApiKey(it) },
                label = stringResource(R.string.debrid_torbox_key),
                modifier = Modifier.fillMaxWidth(),
                isPassword = true,
            )
        }
        item(content = ComposableSingletonsDebridSettingsScreen.instantPlaybackSectionLabel)
        // Shown only while no key is stored, placed just above the switch it explains.
        if (!hasKey) item(content = ComposableSingletonsDebridSettingsScreen.addKeyFirstNotice)
        item {
            // The switch is disabled without a key, but it still shows the stored enabled value.
            SettingsToggleRow(
                title = stringResource(R.string.debrid_enabled),
                subtitle = stringResource(R.string.debrid_enabled_subtitle),
                checked = settings.enabled,
                onToggle = { viewModel.setEnabled(!settings.enabled) },
                enabled = hasKey,
            )
        }
        item(content = ComposableSingletonsDebridSettingsScreen.formattingSectionLabel)
        item {
            // The template fields are not masked and are saved on every keystroke, just like the
            // keys.
            InputField(
                value = nameTemplate,
                onValueChange = { nameTemplate = it; viewModel.setStreamNameTemplate(it) },
                label = stringResource(R.string.debrid_stream_name_template),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        item {
            InputField(
                value = descriptionTemplate,
                onValueChange = { descriptionTemplate = it; viewModel.setStreamDescriptionTemplate(it) },
                label = stringResource(R.string.debrid_stream_description_template),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        item(content = ComposableSingletonsDebridSettingsScreen.filtersSectionLabel)
        item {
            // Unlike the on/off switch, this one is not gated by hasKey and can be changed with no
            // key set.
            SettingsToggleRow(
                title = stringResource(R.string.debrid_cached_only),
                checked = settings.cachedOnly,
                onToggle = { viewModel.setCachedOnly(!settings.cachedOnly) },
            )
        }
    }
}
