/*
 * Holds one media-server library's catalog as a single CatalogRow state and fills it page by page
 * from ServerCatalog, starting with the first page at construction. The loadMore method marks the
 * row as loading before it launches, so overlapping loads are refused. It appends each page and
 * uses currentPage as a running item count that becomes the next skip. A failure is published on
 * error and clears isLoading, so a later call retries the same offset.
 */
package com.sysalin.tv.ui.screens

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.data.mediaserver.ServerCatalog
import com.sysalin.tv.domain.model.CatalogRow
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * One media-server library shown as a full catalog grid ("see all" of a server shelf), paged
 * [ServerCatalog.PAGE_SIZE] items at a time. The route gives [KEY_CONNECTION_ID], [KEY_LIBRARY_ID]
 * and [KEY_TITLE].
 */
@HiltViewModel
class ServerCatalogViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val serverCatalog: ServerCatalog,
) : ViewModel() {

    /**
     * A missing route argument becomes an empty string, not null.
     */
    private val connectionId: String = savedStateHandle.get<String>(KEY_CONNECTION_ID).orEmpty()
    private val libraryId: String = savedStateHandle.get<String>(KEY_LIBRARY_ID).orEmpty()

    /**
     * hasMore starts true so the loadMore in init is not skipped. apiType starts as "movie" and is
     * replaced by the first loaded item's apiType.
     */
    private val _catalogRow = MutableStateFlow(
        CatalogRow(
            addonId = ServerCatalog.ADDON_PREFIX + connectionId,
            addonName = savedStateHandle.get<String>(KEY_TITLE).orEmpty(),
            addonBaseUrl = ServerCatalog.ADDON_PREFIX + connectionId,
            catalogId = libraryId,
            catalogName = savedStateHandle.get<String>(KEY_TITLE).orEmpty(),
            apiType = "movie",
            hasMore = true,
            supportsSkip = true,
        )
    )
    val catalogRow: StateFlow<CatalogRow> = _catalogRow.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        loadMore()
    }

    /** Loads the next page; does nothing while a page is loading or after the last one. */
    fun loadMore() {
        val row = _catalogRow.value
        if (row.isLoading || !row.hasMore) return
        // This is set synchronously, before the launch, so a second call made before the fetch
        // returns stops at the guard instead of fetching the same skip twice.
        _catalogRow.value = row.copy(isLoading = true)
        viewModelScope.launch {
            try {
                // skip is the number of items already loaded. After two full pages it is 2 ×
                // PAGE_SIZE.
                val page = serverCatalog.catalog(connectionId, libraryId, skip = row.currentPage)
                // A short or empty page ends paging. For example, if PAGE_SIZE were 20 and 12
                // items came back, hasMore becomes false and currentPage grows by 12.
                _catalogRow.update { current ->
                    current.copy(
                        items = current.items + page,
                        apiType = page.firstOrNull()?.apiType ?: current.apiType,
                        isLoading = false,
                        hasMore = page.size >= ServerCatalog.PAGE_SIZE,
                        currentPage = current.currentPage + page.size,
                    )
                }
                _error.value = null
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that clearing viewModelScope ends the coroutine
                // instead of reporting an error.
                throw e
            } catch (e: Exception) {
                // currentPage and hasMore stay unchanged here, so the next loadMore asks for the
                // same skip again.
                _error.value = e.message ?: e.javaClass.simpleName
                _catalogRow.update { it.copy(isLoading = false) }
            }
        }
    }

    companion object {
        const val KEY_CONNECTION_ID = "connectionId"
        const val KEY_LIBRARY_ID = "libraryId"
        const val KEY_TITLE = "title"
    }
}
