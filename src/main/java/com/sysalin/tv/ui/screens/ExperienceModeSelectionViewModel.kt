package com.sysalin.tv.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.data.local.ExperienceModeDataStore
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.domain.model.ExperienceMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The first-run choice between the simple and the advanced experience. */
@HiltViewModel
class ExperienceModeSelectionViewModel @Inject constructor(
    private val experienceModeDataStore: ExperienceModeDataStore,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
) : ViewModel() {

    val experienceMode: StateFlow<ExperienceMode> = experienceModeDataStore.experienceMode
        .stateIn(viewModelScope, SharingStarted.Eagerly, ExperienceMode.SIMPLE)

    /** Stores the choice, then calls [onDone] (the caller moves on to the next setup step). */
    fun selectMode(mode: ExperienceMode, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            experienceModeDataStore.setExperienceMode(mode)
            onDone()
        }
    }
}
