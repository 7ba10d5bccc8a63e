package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.sync.ProfileSyncService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The profile section of settings. Its screen is not in the first commit.
 */
@HiltViewModel
class ProfileSettingsViewModel @Inject constructor(
    private val profileManager: ProfileManager,
    private val profileSyncService: ProfileSyncService,
) : ViewModel()
