package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import com.sysalin.tv.data.local.AnimeSkipSettingsDataStore
import com.sysalin.tv.data.remote.api.AnimeSkipApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The AnimeSkip section (client id and its check). Its screen is not in the first commit.
 */
@HiltViewModel
class AnimeSkipSettingsViewModel @Inject constructor(
    private val animeSkipSettingsDataStore: AnimeSkipSettingsDataStore,
    private val animeSkipApi: AnimeSkipApi,
) : ViewModel()
