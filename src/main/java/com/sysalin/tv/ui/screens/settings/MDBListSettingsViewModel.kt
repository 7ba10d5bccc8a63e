package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import com.sysalin.tv.data.local.MDBListSettingsDataStore
import com.sysalin.tv.data.mdblist.MdbListAuthStore
import com.sysalin.tv.data.remote.api.MDBListApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The MDBList ratings screen. Only its static labels are in the first commit.
 */
@HiltViewModel
class MDBListSettingsViewModel @Inject constructor(
    private val mdbListSettingsDataStore: MDBListSettingsDataStore,
    private val mdbListApi: MDBListApi,
    private val mdbListAuthStore: MdbListAuthStore,
) : ViewModel()
