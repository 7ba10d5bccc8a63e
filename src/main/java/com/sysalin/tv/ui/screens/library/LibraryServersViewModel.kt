/*
 * Builds the library's media-server shelves from the repository's connections, one shelf per
 * selected library of each connection. Each new set of connections resets the shelves to null,
 * then fetches the first catalog page of every library concurrently and publishes all shelves
 * together. A failed library becomes a shelf that carries its failure, so one server can't empty
 * the others' shelves.
 */
package com.sysalin.tv.ui.screens.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.data.mediaserver.ServerCatalog
import com.sysalin.tv.data.mediaserver.ServerException
import com.sysalin.tv.data.mediaserver.ServerFailure
import com.sysalin.tv.data.mediaserver.ServerRepository
import com.sysalin.tv.domain.model.CatalogRow
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The media-server shelves of the library: one row per selected library of each connected
 * server, first page only (its "see all" opens the full catalog). Null while loading.
 */
@HiltViewModel
class LibraryServersViewModel @Inject constructor(
    private val serverCatalog: ServerCatalog,
    private val repository: ServerRepository,
) : ViewModel() {

    /**
     * Null means loading; an empty list means no library is selected.
     */
    private val _shelves = MutableStateFlow<List<LibraryServerShelf>?>(null)
    val shelves: StateFlow<List<LibraryServerShelf>?> = _shelves.asStateFlow()

    init {
        // Runs for the view model's whole life, starting at construction.
        viewModelScope.launch {
            // A new connections value cancels the fetches still running for the previous one.
            repository.connections.collectLatest { connections ->
                _shelves.value = null
                // Waits for every fetch, and awaitAll keeps the connection order and then the
                // library order.
                _shelves.value = coroutineScope {
                    connections.flatMap { connection ->
                        connection.libraries.filter { it.selected }.map { library ->
                            async {
                                // Unique per connection and library, for example "c1:lib9".
                                val key = "${connection.id}:${library.id}"
                                val title = "${connection.name} · ${library.name}"
                                try {
                                    // Skip 0 asks only for the first page; the full catalog is
                                    // reached through the shelf's see-all.
                                    val items = serverCatalog.catalog(connection.id, library.id, skip = 0)
                                    // currentPage holds the number of items already loaded, which
                                    // is the next skip value. hasMore is true only when a full
                                    // page came back. The row's type falls back to "movie" when
                                    // the page is empty.
                                    LibraryServerShelf(
                                        key = key,
                                        title = title,
                                        row = CatalogRow(
                                            addonId = ServerCatalog.ADDON_PREFIX + connection.id,
                                            addonName = connection.name,
                                            addonBaseUrl = ServerCatalog.ADDON_PREFIX + connection.id,
                                            catalogId = library.id,
                                            catalogName = library.name,
                                            apiType = items.firstOrNull()?.apiType ?: "movie",
                                            items = items,
                                            hasMore = items.size >= ServerCatalog.PAGE_SIZE,
                                            currentPage = items.size,
                                            supportsSkip = true,
                                        ),
                                    )
                                } catch (e: CancellationException) {
                                    // Rethrown so that collectLatest can cancel; otherwise the
                                    // general Exception branch below would catch it and turn it
                                    // into a FAILED shelf.
                                    throw e
                                } catch (e: ServerException) {
                                    // The server's own failure kind is kept on the shelf.
                                    LibraryServerShelf(key, title, failure = e.failure)
                                } catch (e: Exception) {
                                    // Any other error is shown as a generic failure.
                                    LibraryServerShelf(key, title, failure = ServerFailure.FAILED)
                                }
                            }
                        }
                    }.awaitAll()
                }
            }
        }
    }
}
