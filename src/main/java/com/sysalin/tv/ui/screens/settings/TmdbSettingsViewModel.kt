package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import com.sysalin.tv.data.local.ContinueWatchingEnrichmentCache
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.trailer.TrailerService
import com.sysalin.tv.domain.repository.MetaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The TMDB section. Its screen is not in the first commit.
 */
@HiltViewModel
class TmdbSettingsViewModel @Inject constructor(
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
    private val trailerService: TrailerService,
    private val metaRepository: MetaRepository,
    private val continueWatchingEnrichmentCache: ContinueWatchingEnrichmentCache,
) : ViewModel()
