package com.sysalin.tv.core.tracking

import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibraryEntryInput
import com.sysalin.tv.domain.model.LibraryListPrivacy
import com.sysalin.tv.domain.model.LibraryListTab
import kotlinx.coroutines.flow.Flow

/** A service's watchlist and lists, shown as library tabs while the service is the library source. */
interface TrackingLibraryProvider {
    val providerId: TrackingProviderId
    val isAuthenticated: Flow<Boolean>

    /** The watchlist first, then the user's own lists. */
    val listTabs: Flow<List<LibraryListTab>>

    /** The titles of one tab, in the list's order. */
    suspend fun listItems(tabKey: String): List<LibraryEntry>
    suspend fun addToWatchlist(item: LibraryEntryInput)
    suspend fun removeFromWatchlist(item: LibraryEntryInput)
    suspend fun refresh()

    /** Creates one of the user's own lists; a service without such lists refuses. */
    suspend fun createPersonalList(name: String, description: String?, privacy: LibraryListPrivacy) {
        throw UnsupportedOperationException("${providerId.storageId} has no personal lists")
    }

    /** Renames or re-describes one of the user's own lists, or changes who may see it. */
    suspend fun updatePersonalList(listId: String, name: String, description: String?, privacy: LibraryListPrivacy) {
        throw UnsupportedOperationException("${providerId.storageId} has no personal lists")
    }
}
