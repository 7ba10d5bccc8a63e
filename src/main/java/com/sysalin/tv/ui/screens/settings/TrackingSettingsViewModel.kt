package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingSourceController
import com.sysalin.tv.data.local.TraktAuthDataStore
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.mdblist.MdbListAuthStore
import com.sysalin.tv.data.simkl.SimklAuthRepository
import com.sysalin.tv.data.simkl.SimklSyncRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The tracking section (which service tracks progress). Its screen is not in the first commit.
 */
@HiltViewModel
class TrackingSettingsViewModel @Inject constructor(
    private val trackingSourceController: TrackingSourceController,
    private val traktSettingsDataStore: TraktSettingsDataStore,
    private val simklSyncRepository: SimklSyncRepository,
    private val traktAuthDataStore: TraktAuthDataStore,
    private val simklAuthRepository: SimklAuthRepository,
    private val mdbListAuthStore: MdbListAuthStore,
    private val profileManager: ProfileManager,
) : ViewModel()
