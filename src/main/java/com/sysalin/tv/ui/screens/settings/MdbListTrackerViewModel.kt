package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import android.content.Context
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.mdblist.MdbListAuthRepository
import com.sysalin.tv.data.mdblist.MdbListAuthStore
import com.sysalin.tv.data.mdblist.MdbListLibraryService
import com.sysalin.tv.data.mdblist.MdbListSyncRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * MDBList as a tracker (sign-in and sync). Its screen is not in the first commit.
 */
@HiltViewModel
class MdbListTrackerViewModel @Inject constructor(
    private val authRepository: MdbListAuthRepository,
    private val authStore: MdbListAuthStore,
    private val syncRepository: MdbListSyncRepository,
    private val libraryService: MdbListLibraryService,
    private val profileManager: ProfileManager,
    @ApplicationContext private val context: Context,
) : ViewModel()
