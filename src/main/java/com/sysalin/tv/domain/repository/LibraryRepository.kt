package com.sysalin.tv.domain.repository

import com.sysalin.tv.domain.model.LibraryListPrivacy
import com.sysalin.tv.domain.model.LibrarySourceMode

interface LibraryRepository {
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
