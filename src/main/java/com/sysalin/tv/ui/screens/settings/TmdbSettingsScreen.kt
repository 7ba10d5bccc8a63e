/*
 * Shows the current TMDB language as the row's upper-cased value and opens LanguageSelectionDialog
 * on click, writing the choice back through TmdbSettingsViewModel.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R

/** The TMDB metadata language, picked from the TMDB languages of [LanguageSelectionDialog]. */
@Composable
fun TmdbLanguageRow(viewModel: TmdbSettingsViewModel = hiltViewModel()) {
    val settings by viewModel.settings.collectAsStateWithLifecycle()
    // Whether the dialog is open, kept only in composition and not in the view model.
    var picking by remember { mutableStateOf(false) }
    val title = stringResource(R.string.tmdb_language_dialog_title)
    // The stored value is upper-cased for display, so "en" shows as "EN".
    SettingsActionRow(title = title, onClick = { picking = true }, value = settings.language.uppercase())
    if (picking) {
        // A null selection leaves the language unchanged; any selection, and a dismiss, closes the
        // dialog.
        LanguageSelectionDialog(
            title = title,
            selectedLanguage = settings.language,
            showNoneOption = false,
            onLanguageSelected = { language ->
                language?.let(viewModel::setLanguage)
                picking = false
            },
            onDismiss = { picking = false },
        )
    }
}
