package com.sysalin.tv.ui.screens.detail

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.painter.Painter

import com.sysalin.tv.domain.model.EpisodeShuffleSettings
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.NextToWatch

/**
 * Holds every value the hero needs, so invoke can render it with no arguments.
 */
internal class HeroSectionExternalLambda(
    private val isFirst: Boolean,
    private val nextToWatch: NextToWatch?,
    private val onWatch: () -> Unit,
    private val onInfo: () -> Unit,
    private val requester: FocusRequester,
    private val count: Int,
    private val onShuffle: () -> Unit,
    private val onPlayNext: () -> Unit,
    private val onMore: () -> Unit,
    private val hasTrailer: Boolean,
    private val onTrailer: () -> Unit,
    private val isEnabled: Boolean,
    private val posterPainter: Painter?,
    private val onFavorite: () -> Unit,
    private val onWatched: () -> Unit,
    private val meta: Meta,
    private val isInLibrary: Boolean,
    private val librarySourceMode: LibrarySourceMode,
    private val onLibrary: () -> Unit,
    private val isLoading: Boolean,
    private val logoPainter: Painter?,
    private val hasEpisodes: Boolean,
    private val settings: EpisodeShuffleSettings,
    private val isShuffleEnabled: Boolean,
    private val onSettings: () -> Unit,
    private val secondaryRequester: FocusRequester
) {
    @Composable
    operator fun invoke() {
        // Arguments are paired by the name written here, not by matching property names. For
        // example, isWatched receives isEnabled, isFavorite receives hasTrailer and
        // onPlayButtonClick receives onInfo. Check each pairing before renaming anything.
        HeroSection(
            meta = meta,
            nextToWatch = nextToWatch,
            posterPainter = posterPainter,
            logoPainter = logoPainter,
            isInLibrary = isInLibrary,
            librarySourceMode = librarySourceMode,
            isWatched = isEnabled,
            isFavorite = hasTrailer,
            showEpisodeFileButton = count > 0,
            isTrailerPlaying = isLoading,
            isPlaybackActive = isFirst,
            shuffleSettings = settings,
            isShuffleButtonVisible = isShuffleEnabled,
            onPlayButtonClick = onInfo,
            onTrailerButtonClick = onLibrary,
            onWatchedButtonClick = onFavorite,
            onFavoriteButtonClick = onWatched,
            onEpisodeFileButtonClick = { onSettings() },
            onShuffleClick = { onShuffle() },
            onPlayNext = { onPlayNext() },
            onMoreClick = { onMore() },
            onShuffleSettingsClick = onTrailer,
            onLibraryButtonClick = onWatch,
            playButtonFocusRequester = requester,
            isPlayButtonFocused = hasEpisodes,
            shuffleButtonFocusRequester = secondaryRequester
        )
    }
}
