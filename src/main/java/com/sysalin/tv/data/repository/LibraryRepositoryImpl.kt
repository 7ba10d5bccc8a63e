/*
 * Keeps the profile's own library as an ordered list in libraryPreferences, and hands
 * personal-list work to the tracking provider chosen by the mode. toggleLibrary reads the current
 * list, adds or removes the item, writes the list back for the active profile, and then tells
 * addons what happened. Entries are matched by id and type together.
 */
package com.sysalin.tv.data.repository

import android.content.Context
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.sync.LibrarySyncService
import com.sysalin.tv.core.tracking.TrackingLibraryProvider
import com.sysalin.tv.core.tracking.TrackingLibraryProviderRegistry
import com.sysalin.tv.core.tracking.trackingProviderId
import com.sysalin.tv.data.local.LibraryPreferences
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibraryEntryInput
import com.sysalin.tv.domain.model.LibraryListPrivacy
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.domain.repository.LibraryRepository
import com.sysalin.tv.domain.repository.MetaRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The profile's library: the app's own (kept on the device and the account) or a tracking
 * service's watchlist and lists, whichever [LibrarySourceMode] the profile picked.
 */
@Singleton
class LibraryRepositoryImpl @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val libraryPreferences: LibraryPreferences,
    private val traktSettingsDataStore: TraktSettingsDataStore,
    private val librarySyncService: LibrarySyncService,
    private val authManager: AuthManager,
    private val metaRepository: MetaRepository,
    private val trackingProviders: TrackingLibraryProviderRegistry,
    private val profileManager: ProfileManager,
    private val addonEventDispatcher: AddonEventDispatcher,
) : LibraryRepository {

    /** Ranked under no list key, so the library screen's list order is the order of adding. */
    override val libraryItems: Flow<List<LibraryEntry>> = libraryPreferences.localLibrary
        .map { entries -> entries.mapIndexed { index, entry -> entry.copy(listRanks = mapOf(null to index)) } }

    /**
     * The same id under a different type counts as a different item.
     */
    override fun isInLibrary(itemId: String, itemType: String): Flow<Boolean> =
        libraryPreferences.localLibrary.map { entries -> entries.any { it.id == itemId && it.type == itemType } }

    /**
     * first() takes the current snapshot of the list, and the new list is built from it.
     */
    override suspend fun toggleLibrary(item: LibraryEntryInput) {
        val entries = libraryPreferences.localLibrary.first()
        // This one check decides both the new list and which event is sent afterward.
        val removing = entries.any { it.id == item.itemId && it.type == item.type }
        val next = if (removing) {
            // Every entry matching both id and type is removed, duplicates included.
            entries.filterNot { it.id == item.itemId && it.type == item.type }
        } else {
            // New entries are appended, so they rank last in libraryItems' adding order. The
            // input's imdbRating is narrowed to Float.
            entries + LibraryEntry(
                id = item.itemId, type = item.type, name = item.title, poster = item.poster, posterShape = item.posterShape,
                background = item.background, logo = item.logo, description = item.description, releaseInfo = item.releaseInfo,
                imdbRating = item.imdbRating?.toFloat(), genres = item.genres, addonBaseUrl = item.addonBaseUrl,
            )
        }
        // The list is written under whichever profile is active at this moment.
        libraryPreferences.setLocalLibrary(profileManager.activeProfileId.value, next)
        // The addon event is sent only after the write: LIBRARY_REMOVE when an entry was removed,
        // LIBRARY_ADD otherwise.
        addonEventDispatcher.library(item.type, item.itemId, if (removing) AddonLibraryAction.LIBRARY_REMOVE else AddonLibraryAction.LIBRARY_ADD)
    }

    /** Creates a list on the service [mode] names; the app's own library has no lists. */
    override suspend fun createPersonalList(
        name: String,
        description: String?,
        privacy: LibraryListPrivacy,
        mode: LibrarySourceMode,
    ) {
        // providerFor throws for a mode that has no tracking provider.
        providerFor(mode).createPersonalList(name, description, privacy)
    }

    override suspend fun updatePersonalList(
        listId: String,
        name: String,
        description: String?,
        privacy: LibraryListPrivacy,
        mode: LibrarySourceMode,
    ) {
        // This fails the same way as createPersonalList for the app's own library.
        providerFor(mode).updatePersonalList(listId, name, description, privacy)
    }

    /** Takes the account's copy of the app's own library for [profileId] (a sync pull). */
    suspend fun applyRemoteLibrary(profileId: Int, entries: List<LibraryEntry>) {
        // The whole list for profileId is replaced, and that profile need not be the active one.
        libraryPreferences.setLocalLibrary(profileId, entries)
    }

    private fun providerFor(mode: LibrarySourceMode): TrackingLibraryProvider {
        // A mode without a tracking provider id gets IllegalArgumentException.
        val id = mode.trackingProviderId() ?: throw IllegalArgumentException("The app's own library has no personal lists")
        // If the registry has no provider for the id, an IllegalStateException is thrown whose
        // message names the id's storageId.
        return trackingProviders.provider(id) ?: throw IllegalStateException("No library provider for ${id.storageId}")
    }
}
