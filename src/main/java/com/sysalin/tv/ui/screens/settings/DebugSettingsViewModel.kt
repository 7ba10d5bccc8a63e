package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import android.content.Context
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.data.local.DebugSettingsDataStore
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.LibraryPreferences
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.local.ThemeDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The debug screen. Only its section labels and the member-tier card are in the first commit.
 */
@HiltViewModel
class DebugSettingsViewModel @Inject constructor(
    private val debugSettingsDataStore: DebugSettingsDataStore,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val playerSettingsDataStore: PlayerSettingsDataStore,
    private val themeDataStore: ThemeDataStore,
    private val authManager: AuthManager,
    private val libraryPreferences: LibraryPreferences,
    @ApplicationContext private val context: Context,
) : ViewModel()
