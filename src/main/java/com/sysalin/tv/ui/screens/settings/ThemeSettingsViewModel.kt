package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.data.local.ThemeDataStore
import com.sysalin.tv.data.repository.MemberAccessRepository
import com.sysalin.tv.domain.model.AppTheme
import com.sysalin.tv.domain.model.CustomThemeColors
import com.sysalin.tv.domain.model.ThemeSelection
import com.sysalin.tv.launcher.AppIconManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The theme section: the active profile's theme choice and custom colours. The choice is stored
 * as made; whether the account may use a theme is decided where the theme is applied.
 */
@HiltViewModel
class ThemeSettingsViewModel @Inject constructor(
    private val themeDataStore: ThemeDataStore,
    private val memberAccessRepository: MemberAccessRepository,
    private val appIconManager: AppIconManager,
) : ViewModel() {

    val themeSelection: StateFlow<ThemeSelection> = themeDataStore.themeSelection
        .stateIn(viewModelScope, SharingStarted.Eagerly, ThemeSelection())

    /** A null theme is the default one. */
    fun setTheme(theme: AppTheme?) {
        viewModelScope.launch { themeDataStore.setTheme(theme) }
    }

    /** Saves the custom colours (from CustomThemeDialog) and picks the custom theme. */
    fun saveCustomTheme(colors: CustomThemeColors) {
        viewModelScope.launch {
            themeDataStore.setCustomThemeColors(colors)
            themeDataStore.setTheme(AppTheme.CUSTOM)
        }
    }
}
