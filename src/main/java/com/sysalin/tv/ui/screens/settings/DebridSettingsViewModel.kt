package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import android.content.Context
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.remote.api.PremiumizeApi
import com.sysalin.tv.data.remote.api.TorboxApi
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The Debrid settings screen (account keys, instant playback, formatting, filters). Only its static labels are in the first commit.
 */
@HiltViewModel
class DebridSettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val debridSettingsDataStore: DebridSettingsDataStore,
    private val torboxApi: TorboxApi,
    private val premiumizeApi: PremiumizeApi,
) : ViewModel()
