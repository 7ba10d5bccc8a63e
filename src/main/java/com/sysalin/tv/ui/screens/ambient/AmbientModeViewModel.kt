package com.sysalin.tv.ui.screens.ambient

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.data.local.AmbientModeDataStore
import com.sysalin.tv.domain.model.AmbientModeSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Owns the ambient (screensaver) settings and its playlist. The playlist is rebuilt each time the
 * overlay is shown, so it follows the current catalogs and ranks the least recently shown first.
 */
@HiltViewModel
class AmbientModeViewModel @Inject constructor(
    ambientModeDataStore: AmbientModeDataStore,
    private val slideLoader: AmbientSlideLoader,
) : ViewModel() {

    val settings: StateFlow<AmbientModeSettings> = ambientModeDataStore.settings
        .stateIn(viewModelScope, SharingStarted.Eagerly, AmbientModeSettings())

    private val _slides = MutableStateFlow<List<AmbientSlide>>(emptyList())
    val slides: StateFlow<List<AmbientSlide>> = _slides.asStateFlow()

    private var loadJob: Job? = null

    /** Called when the overlay appears: builds a fresh playlist from the selected catalogs. */
    fun onShown() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val loaded = slideLoader.load(settings.value.catalogKeys)
                // A failed or empty rebuild keeps the playlist already on screen.
                if (loaded.isNotEmpty()) _slides.value = loaded
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            }
        }
    }
}
