package com.sysalin.tv.core.sync

import com.sysalin.tv.data.local.LibraryPreferences
import com.sysalin.tv.data.remote.supabase.SupabaseLibrarySyncRemoteDataSource
import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibrarySourceMode
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Keeps the app's own library on the account. While the profile's library comes from a tracking
 * service instead ([LibrarySourceMode] other than LOCAL), that service holds it and nothing is
 * synced here.
 */
@Singleton
class LibrarySyncService @Inject constructor(
    private val remoteDataSource: SupabaseLibrarySyncRemoteDataSource,
    private val libraryPreferences: LibraryPreferences,
) {
    suspend fun pushToRemote(profileId: Int, entries: List<LibraryEntry>): Result<Unit> = syncResult {
        if (isLocalLibrary()) remoteDataSource.pushLibrary(profileId, entries)
    }

    /** The account's library of the profile; null while the library is not the app's own. */
    suspend fun pullFromRemote(profileId: Int): Result<List<LibraryEntry>?> = syncResult {
        if (isLocalLibrary()) remoteDataSource.pullLibrary(profileId) else null
    }

    private suspend fun isLocalLibrary(): Boolean =
        libraryPreferences.librarySourceMode.first() == LibrarySourceMode.LOCAL
}
