/*
 * Exposes the stored Home collection folders as a StateFlow and edits that list: create, rename,
 * delete and move one place up or down. Each edit is a pure list transform handed to update, which
 * reads the current list from CollectionsDataStore under a mutex, writes the result back and then
 * triggers a sync push. The mutex runs edits one at a time, so two quick clicks cannot both read
 * the same list and lose one change.
 */
package com.sysalin.tv.ui.screens.collection

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.sync.CollectionSyncService
import com.sysalin.tv.data.local.CollectionsDataStore
import com.sysalin.tv.domain.model.CollectionFolder
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The list of Home collection folders: add, rename, reorder and delete; every change is synced. */
@HiltViewModel
class CollectionManagementViewModel @Inject constructor(
    private val collectionsDataStore: CollectionsDataStore,
    private val collectionSyncService: CollectionSyncService,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Eager sharing starts collecting at construction; until the store's first emission the list
     * is empty.
     */
    val folders: StateFlow<List<CollectionFolder>> = collectionsDataStore.collections
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Adds an empty folder at the end and gives its id to [onCreated] (to open the editor). */
    fun createFolder(title: String, onCreated: (String) -> Unit = {}) {
        val trimmed = title.trim()
        // A blank or whitespace-only title creates nothing and never calls onCreated.
        if (trimmed.isEmpty()) return
        val folder = CollectionFolder(id = UUID.randomUUID().toString(), title = trimmed)
        // The editor reads the folder from the store, so it opens once the folder is there.
        viewModelScope.launch {
            update { it + folder }.join()
            onCreated(folder.id)
        }
    }

    fun renameFolder(folderId: String, title: String) {
        val trimmed = title.trim()
        if (trimmed.isEmpty()) return
        update { folders -> folders.map { if (it.id == folderId) it.copy(title = trimmed) else it } }
    }

    fun deleteFolder(folderId: String) = update { folders -> folders.filterNot { it.id == folderId } }

    fun moveFolderUp(folderId: String) = move(folderId, -1)

    fun moveFolderDown(folderId: String) = move(folderId, 1)

    private fun move(folderId: String, by: Int) = update { folders ->
        val from = folders.indexOfFirst { it.id == folderId }
        val to = from + by
        if (from < 0 || to !in folders.indices) folders else folders.toMutableList().apply { add(to, removeAt(from)) }
    }

    private val updateMutex = Mutex()

    private fun update(transform: (List<CollectionFolder>) -> List<CollectionFolder>) =
        viewModelScope.launch {
            updateMutex.withLock {
                val current = collectionsDataStore.collections.first()
                val next = transform(current)
                // An unchanged list, such as a rename of an unknown id, skips both the write and
                // the sync push.
                if (next == current) return@launch
                collectionsDataStore.setCollections(next)
                collectionSyncService.triggerPush()
            }
        }
}
