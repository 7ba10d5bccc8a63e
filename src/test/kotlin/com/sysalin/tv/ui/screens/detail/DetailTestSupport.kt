/*
 * Gives the detail page's view model and dialogs repositories held in memory. FakeProgress reads
 * progress from one mutable state flow and watched marks from a flow the caller passes in, and it
 * ignores all writes. UnusedLibrary answers reads as an empty library and fails any write. Tests
 * change progress by assigning FakeProgress.all, and change watched marks through whatever store
 * backs the marks flow.
 */
package com.sysalin.tv.ui.screens.detail

import com.sysalin.tv.data.local.CachedInProgressItem
import com.sysalin.tv.data.local.CachedNextUpItem
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibraryEntryInput
import com.sysalin.tv.domain.model.LibraryListPrivacy
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.domain.repository.LibraryRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Progress of the active profile in memory, with the watched [marks]; a title's own progress is its
 * entry without a season.
 */
internal class FakeProgress(
    initial: List<WatchProgress> = emptyList(),
    marks: Flow<List<WatchedItem>> = flowOf(emptyList()),
) : WatchProgressRepository {
    /**
     * Each progress read below maps this flow, so assigning a new list reaches current collectors
     * of getProgress and getAllEpisodeProgress.
     */
    val all = MutableStateFlow(initial)
    override val allProgressFlow: Flow<List<WatchProgress>> = all
    override val watchedItems: Flow<List<WatchedItem>> = marks
    override val continueWatching: Flow<List<WatchProgress>> = flowOf(emptyList())
    override val nextUpSeeds: Flow<List<WatchProgress>> = flowOf(emptyList())
    /**
     * Of several seasonless entries for the id, the one with the largest lastWatched is emitted,
     * e.g. 9 over 5; with none, null is emitted.
     */
    override fun getProgress(contentId: String): Flow<WatchProgress?> =
        all.map { list -> list.filter { it.contentId == contentId && it.season == null }.maxByOrNull { it.lastWatched } }
    /**
     * videoId is not compared; a movie's mark matches when its season and episode are both null,
     * as the arguments are.
     */
    override fun isWatched(contentId: String, videoId: String?, season: Int?, episode: Int?): Flow<Boolean> =
        watchedItems.map { list -> list.any { it.contentId == contentId && it.season == season && it.episode == episode } }
    /**
     * The filter has already dropped entries lacking a season or episode, so the !! cannot throw;
     * for a repeated pair, associateBy keeps the later entry.
     */
    override fun getAllEpisodeProgress(contentId: String): Flow<Map<Pair<Int, Int>, WatchProgress>> =
        all.map { list -> list.filter { it.contentId == contentId && it.season != null && it.episode != null }.associateBy { it.season!! to it.episode!! } }
    /**
     * Writes return without touching all, so saved progress never shows up in the flows above.
     */
    override suspend fun saveProgress(progress: WatchProgress, profileId: Int?) = Unit
    override suspend fun getWatchedShowEpisodes(): Map<String, Set<Pair<Int, Int>>> = emptyMap()
    override suspend fun getShowIdSiblings(): Map<String, Set<String>> = emptyMap()
    override suspend fun prepareNextUpSeed(progress: WatchProgress): WatchProgress = progress
    override suspend fun cacheContinueWatching(inProgress: List<CachedInProgressItem>, nextUp: List<CachedNextUpItem>) = Unit
    override suspend fun dismissNextUp(key: String) = Unit
    override suspend fun removeProgress(contentId: String, season: Int?, episode: Int?) = Unit
    override suspend fun reportMarkedWatched(items: List<WatchedItem>) = Unit
    override suspend fun reportUnmarkedWatched(items: List<WatchedItem>) = Unit
}

/** A library nothing on the detail page writes to. */
internal object UnusedLibrary : LibraryRepository {
    override val libraryItems: Flow<List<LibraryEntry>> = flowOf(emptyList())
    override fun isInLibrary(itemId: String, itemType: String): Flow<Boolean> = flowOf(false)
    /**
     * Each write throws IllegalStateException, so a test that reaches one fails at once.
     */
    override suspend fun toggleLibrary(item: LibraryEntryInput) = error("unused")
    override suspend fun createPersonalList(name: String, description: String?, privacy: LibraryListPrivacy, mode: LibrarySourceMode) =
        error("unused")
    override suspend fun updatePersonalList(listId: String, name: String, description: String?, privacy: LibraryListPrivacy, mode: LibrarySourceMode) =
        error("unused")
}
