package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import android.content.Context
import com.sysalin.tv.data.simkl.SimklAuthRepository
import com.sysalin.tv.data.simkl.SimklSyncRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The Simkl section (sign-in and sync). Its screen is not in the first commit.
 */
@HiltViewModel
class SimklSettingsViewModel @Inject constructor(
    private val simklAuthRepository: SimklAuthRepository,
    private val simklSyncRepository: SimklSyncRepository,
    @ApplicationContext private val context: Context,
) : ViewModel()
