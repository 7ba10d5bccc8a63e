package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

/** The development sponsors and the supporters, under About. */
@Composable
fun SupportersContributorsContent(viewModel: SupportersContributorsViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Column(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
        SettingsSectionLabel(stringResource(R.string.settings_sponsors))
        state.sponsors.forEach { SettingsNote(text = it.displayName) }
        SettingsSectionLabel(stringResource(R.string.settings_supporters))
        state.supporters.forEach { supporter ->
            SettingsNote(text = listOfNotNull(supporter.name, supporter.tier).joinToString(" · "))
        }
    }
}
