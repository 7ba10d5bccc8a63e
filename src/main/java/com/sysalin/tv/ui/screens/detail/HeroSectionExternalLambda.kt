/*
 * Turns a fixed set of detail-screen values and callbacks into one HeroSection call. The
 * constructor captures the flags, painters, focus requesters and click handlers. invoke then
 * passes them on by name during composition. Only the episode file button's visibility is computed
 * from a value. Four handlers are handed on as new lambdas that call the stored ones.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.painter.Painter

import com.sysalin.tv.domain.model.EpisodeShuffleSettings
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.NextToWatch

/**
 * Every field is fixed at construction, so a changed flag or callback reaches HeroSection only
 * through a new instance.
 */
internal class HeroSectionExternalLambda(
    private val isPlaybackActive: Boolean,
    private val nextToWatch: NextToWatch?,
    private val onLibraryButtonClick: () -> Unit,
    private val onPlayButtonClick: () -> Unit,
    private val playButtonFocusRequester: FocusRequester,
    private val episodeFileCount: Int,
    private val onShuffle: () -> Unit,
    private val onPlayNext: () -> Unit,
    private val onMore: () -> Unit,
    private val isFavorite: Boolean,
    private val onShuffleSettingsClick: () -> Unit,
    private val isWatched: Boolean,
    private val posterPainter: Painter?,
    private val onWatchedButtonClick: () -> Unit,
    private val onFavoriteButtonClick: () -> Unit,
    private val meta: Meta,
    private val isInLibrary: Boolean,
    private val librarySourceMode: LibrarySourceMode,
    private val onTrailerButtonClick: () -> Unit,
    private val isTrailerPlaying: Boolean,
    private val logoPainter: Painter?,
    private val isPlayButtonFocused: Boolean,
    private val shuffleSettings: EpisodeShuffleSettings,
    private val isShuffleButtonVisible: Boolean,
    private val onEpisodeFileButtonClick: () -> Unit,
    private val shuffleButtonFocusRequester: FocusRequester
) {
    /**
     * Must run inside composition; the instance is called like a function and emits HeroSection
     * once with the stored values.
     */
    @Composable
    operator fun invoke() {
        // showEpisodeFileButton is true for any positive count: a count of 0 hides the button and
        // 3 shows it. The episode-file, shuffle, play-next and more handlers are wrapped, so the
        // stored function runs only when the button fires.
        HeroSection(
            meta = meta,
            nextToWatch = nextToWatch,
            posterPainter = posterPainter,
            logoPainter = logoPainter,
            isInLibrary = isInLibrary,
            librarySourceMode = librarySourceMode,
            isWatched = isWatched,
            isFavorite = isFavorite,
            showEpisodeFileButton = episodeFileCount > 0,
            isTrailerPlaying = isTrailerPlaying,
            isPlaybackActive = isPlaybackActive,
            shuffleSettings = shuffleSettings,
            isShuffleButtonVisible = isShuffleButtonVisible,
            onPlayButtonClick = onPlayButtonClick,
            onTrailerButtonClick = onTrailerButtonClick,
            onWatchedButtonClick = onWatchedButtonClick,
            onFavoriteButtonClick = onFavoriteButtonClick,
            onEpisodeFileButtonClick = { onEpisodeFileButtonClick() },
            onShuffleClick = { onShuffle() },
            onPlayNext = { onPlayNext() },
            onMoreClick = { onMore() },
            onShuffleSettingsClick = onShuffleSettingsClick,
            onLibraryButtonClick = onLibraryButtonClick,
            playButtonFocusRequester = playButtonFocusRequester,
            isPlayButtonFocused = isPlayButtonFocused,
            shuffleButtonFocusRequester = shuffleButtonFocusRequester
        )
    }
}
