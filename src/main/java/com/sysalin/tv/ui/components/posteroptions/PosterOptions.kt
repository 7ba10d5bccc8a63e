package com.sysalin.tv.ui.components.posteroptions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.data.local.WatchedSeriesStateHolder
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.repository.LibraryRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The poster a long press opened the options for, and the addon it came from. */
data class PosterOptionsTarget(val item: MetaPreview, val addonBaseUrl: String)

/**
 * The options of a long-pressed poster, shared by every screen that shows posters. One controller
 * lives per view-model scope; [show] opens the options for a poster and each action closes them.
 */
class PosterOptionsController @Inject constructor(
    private val libraryRepository: LibraryRepository,
    private val watchProgressRepository: WatchProgressRepository,
    private val watchedSeriesStateHolder: WatchedSeriesStateHolder,
) {
    private val _target = MutableStateFlow<PosterOptionsTarget?>(null)
    val target: StateFlow<PosterOptionsTarget?> = _target.asStateFlow()

    fun show(item: MetaPreview, addonBaseUrl: String) {
        _target.value = PosterOptionsTarget(item, addonBaseUrl)
    }

    fun dismiss() {
        _target.value = null
    }

    /** A movie is saved as watched to the end; a series counts as watched when it is caught up. */
    fun isWatched(item: MetaPreview): Boolean =
        item.id in watchedSeriesStateHolder.fullyWatchedSeriesIds.value

    /** The movies finished or marked watched. */
    val watchedMovieIds: Flow<Set<String>> = watchProgressRepository.watchedMovieIds

    /** Marks the shown movie watched; series are marked episode by episode in their details. */
    fun markWatched(scope: CoroutineScope) {
        val target = _target.value ?: return
        _target.value = null
        if (target.item.type != "movie") return
        scope.launch { watchProgressRepository.saveProgress(buildCompletedMovieProgress(target.item)) }
    }

    fun isInLibrary(item: MetaPreview): Flow<Boolean> = libraryRepository.isInLibrary(item.id, item.apiType)

    /** Adds the poster's title to the library, or takes it out, and closes the options. */
    fun toggleLibrary(scope: CoroutineScope, target: PosterOptionsTarget) {
        _target.value = null
        scope.launch { libraryRepository.toggleLibrary(target.item.toLibraryEntryInput(target.addonBaseUrl)) }
    }
}

/** Holds the poster options for screens that have no view model of their own. */
@HiltViewModel
class PosterOptionsViewModel @Inject constructor(
    val controller: PosterOptionsController,
) : ViewModel() {
    val target: StateFlow<PosterOptionsTarget?> = controller.target

    fun show(item: MetaPreview, addonBaseUrl: String) = controller.show(item, addonBaseUrl)

    fun dismiss() = controller.dismiss()

    fun markWatched() = controller.markWatched(viewModelScope)
}
