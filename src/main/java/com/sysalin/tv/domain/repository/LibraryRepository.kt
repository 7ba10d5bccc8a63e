package com.sysalin.tv.domain.repository

import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibraryEntryInput
import com.sysalin.tv.domain.model.LibraryListPrivacy
import com.sysalin.tv.domain.model.LibrarySourceMode
import kotlinx.coroutines.flow.Flow

interface LibraryRepository {
    /** The app's own library of the active profile, in the order the titles were added. */
    val libraryItems: Flow<List<LibraryEntry>>

    fun isInLibrary(itemId: String, itemType: String): Flow<Boolean>

    /** Adds the title to the app's own library, or takes it out when it is there. */
    suspend fun toggleLibrary(item: LibraryEntryInput)

    suspend fun createPersonalList(
        name: String,
        description: String?,
        privacy: LibraryListPrivacy,
        mode: LibrarySourceMode,
    )

    suspend fun updatePersonalList(
        listId: String,
        name: String,
        description: String?,
        privacy: LibraryListPrivacy,
        mode: LibrarySourceMode,
    )
}
