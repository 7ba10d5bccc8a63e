/*
 * Builds a paged list of TMDB titles for one genre or company from the route arguments, and shows
 * it together with the ids of fully watched series. The init block starts the first request and
 * subscribes to the watched-series flow. Each loadNextPage call then reads a snapshot of uiState
 * and requests the page after it. It appends the mapped results to the shared uiState. All screen
 * state lives in that one StateFlow, which the request coroutine and the watched-ids collector
 * both update.
 */
package com.sysalin.tv.ui.screens.tmdb

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.local.WatchedSeriesStateHolder
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.repository.WatchProgressRepository
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsController
import com.sysalin.tv.ui.screens.cast.toMetaPreview
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class TmdbEntityBrowseUiState(
    val title: String = "",
    val items: List<MetaPreview> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
    val page: Int = 0,
    val hasMore: Boolean = false,
    val watchedIds: Set<String> = emptySet(),
)

/**
 * A TMDB genre or production-company page: the route gives [KEY_ENTITY_KIND] ("genre" or
 * "company"), [KEY_ENTITY_ID], [KEY_ENTITY_NAME] and [KEY_MEDIA_TYPE] ("movie" or "tv"); titles are
 * paged in on demand.
 */
@HiltViewModel
class TmdbEntityBrowseViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val tmdbMetadataService: TmdbMetadataService,
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
    private val watchProgressRepository: WatchProgressRepository,
    private val watchedSeriesStateHolder: WatchedSeriesStateHolder,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    val posterOptions: PosterOptionsController,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    val entityKind: String = savedStateHandle.get<String>(KEY_ENTITY_KIND).orEmpty()
    /**
     * A string route argument is parsed to an Int; an argument already stored as an Int is used as
     * it is; a missing argument gives 0.
     */
    val entityId: Int = savedStateHandle.get<String>(KEY_ENTITY_ID)?.toIntOrNull()
        ?: savedStateHandle.get<Int>(KEY_ENTITY_ID) ?: 0
    val mediaType: String = savedStateHandle.get<String>(KEY_MEDIA_TYPE) ?: "movie"

    /**
     * The title is seeded from the route name, so the header shows before any page arrives;
     * isLoading starts true by default.
     */
    private val _uiState = MutableStateFlow(TmdbEntityBrowseUiState(title = savedStateHandle.get<String>(KEY_ENTITY_NAME).orEmpty()))
    val uiState: StateFlow<TmdbEntityBrowseUiState> = _uiState.asStateFlow()

    init {
        // This first call passes the guard only because page is still 0, even though isLoading is
        // already true.
        loadNextPage()
        viewModelScope.launch {
            // Each emission replaces the whole watched set, independent of paging.
            watchedSeriesStateHolder.fullyWatchedSeriesIds.collect { ids -> _uiState.update { it.copy(watchedIds = ids) } }
        }
    }

    /** The first page, then one more page per call while TMDB has more and none is loading. */
    fun loadNextPage() {
        val current = _uiState.value
        // Past the first page, a call returns early when TMDB reported no more pages or a request
        // is in flight.
        if (current.page > 0 && (!current.hasMore || current.isLoading)) return
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // The page number comes from the snapshot taken before launching, not from the state
            // at completion.
            val page = current.page + 1
            // The language is read from the settings' current value when the request is made, so a
            // language change applies to the next page only.
            val response = tmdbMetadataService.discover(
                kind = entityKind,
                id = entityId,
                mediaType = mediaType,
                language = tmdbSettingsDataStore.settings.value.language,
                page = page,
            )
            if (response == null) {
                // The page number and hasMore are left unchanged, so the next call requests the
                // same page again.
                _uiState.update { it.copy(isLoading = false, error = "TMDB $entityKind $entityId could not be loaded") }
                return@launch
            }
            // Null results count as an empty page, and entries that toMetaPreview cannot map are
            // dropped.
            val items = response.results.orEmpty().mapNotNull { it.toMetaPreview(fallbackMediaType = mediaType) }
            _uiState.update {
                // distinctBy keeps the first occurrence, so an item already shown keeps its
                // position. hasMore is page < totalPages: page 2 of 5 gives true, page 5 gives
                // false, and a missing totalPages stops paging.
                it.copy(
                    items = (it.items + items).distinctBy { item -> item.id },
                    isLoading = false,
                    page = page,
                    hasMore = page < (response.totalPages ?: page),
                )
            }
        }
    }

    /**
     * Route argument keys read through the SavedStateHandle in the constructor.
     */
    companion object {
        const val KEY_ENTITY_KIND = "entityKind"
        const val KEY_ENTITY_ID = "entityId"
        const val KEY_ENTITY_NAME = "entityName"
        const val KEY_MEDIA_TYPE = "mediaType"
    }
}
