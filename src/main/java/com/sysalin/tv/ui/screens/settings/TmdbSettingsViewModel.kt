package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache
import com.sysalin.tv.data.local.TmdbSettings
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.trailer.TrailerService
import com.sysalin.tv.domain.repository.MetaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The TMDB section: the metadata language the TMDB calls ask for.
 */
@HiltViewModel
class TmdbSettingsViewModel @Inject constructor(
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
    private val trailerService: TrailerService,
    private val metaRepository: MetaRepository,
    private val continueWatchingEnrichmentCache: ContinueWatchingEnrichmentCache,
) : ViewModel() {
    val settings: StateFlow<TmdbSettings> = tmdbSettingsDataStore.settings

    /** Stores [language], then drops the continue-watching enrichment so cards are rebuilt in it. */
    fun setLanguage(language: String) {
        viewModelScope.launch {
            tmdbSettingsDataStore.setLanguage(language)
            continueWatchingEnrichmentCache.clearAll()
        }
    }
}
