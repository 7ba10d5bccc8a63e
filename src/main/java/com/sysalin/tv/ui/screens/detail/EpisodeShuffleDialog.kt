/*
 * Lets the user shuffle to a random episode of a series, choose whether watched episodes count,
 * and start it from a preview. A RandomEpisodePicker is rebuilt off the main thread whenever the
 * videos, watched set or progress map change, and it answers every count, pick and lookup. Local
 * state holds the selected video and the includeWatched choice; a non-null resolved selection
 * swaps the choice dialog for EpisodeShufflePreview. Each play action first saves the shuffle
 * settings and calls its callback only if the save reports success.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.Text

import com.sysalin.tv.R
import com.sysalin.tv.domain.model.EpisodeShuffleSettings
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.RandomEpisodePicker
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.theme.SysalinTheme

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Episodes are keyed by (season, episode) pairs in both watchedEpisodes and episodeProgress. The
 * three play callbacks default to onPlay when the caller gives no separate handler.
 */
@Composable
fun EpisodeShuffleDialog(
    meta: Meta,
    shuffleSettings: EpisodeShuffleSettings,
    onSaveSettings: suspend (EpisodeShuffleSettings) -> Boolean,
    watchedEpisodes: Set<Pair<Int, Int>>,
    episodeProgress: Map<Pair<Int, Int>, WatchProgress>,
    onDismiss: () -> Unit,
    onPlay: (Video) -> Unit,
    blurUnwatchedEpisodes: Boolean = false,
    showManualPlayOption: Boolean = false,
    onPlayManually: (Video) -> Unit = onPlay,
    onStartFromBeginning: (Video) -> Unit = onPlay
) {
    // Yields null until the first picker is built, so every count below reads 0 and the dialog
    // shows its loading text.
    val picker by produceState<RandomEpisodePicker?>(
        initialValue = null,
        meta.videos,
        watchedEpisodes,
        episodeProgress
    ) {
        // Building the picker runs on Dispatchers.Default so its setup work stays off the main
        // thread.
        val updated = withContext(Dispatchers.Default) {
            RandomEpisodePicker(
                meta = meta,
                watchedEpisodes = watchedEpisodes,
                episodeProgress = episodeProgress
            )
        }
        // Passes the previous picker to the new one before publishing it; on the first run the
        // previous value is null.
        updated.inheritHistoryFrom(value)
        value = updated
    }
    // Seeded from the saved settings once; later changes to shuffleSettings do not reset it while
    // the dialog is composed.
    var includeWatched by remember { mutableStateOf(shuffleSettings.includeWatched) }
    var selectedVideo by remember { mutableStateOf<Video?>(null) }
    // Set while settings are being saved; it blocks repeat play taps, back and shuffle-again until
    // the save finishes.
    var isStarting by remember { mutableStateOf(false) }
    val firstFocusRequester = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    // A plain local copy is needed because a delegated property cannot be smart cast inside the
    // lambdas and branches below.
    val readyPicker = picker

    val unwatchedCandidateCount = picker?.count(includeWatchedEpisodes = false) ?: 0
    val totalCandidateCount = picker?.count(includeWatchedEpisodes = true) ?: 0
    // True when watched episodes are included or none are unwatched; the option button whose value
    // equals it gets first focus.
    val startWithUnwatchedOnly = includeWatched || unwatchedCandidateCount == 0
    // During a save the stored video is used directly, so a picker rebuild in that window cannot
    // clear the preview.
    val previewVideo = if (isStarting) {
        selectedVideo
    } else {
        // Otherwise the selection is looked up again in the current picker and pool, so the
        // preview shows only what that lookup returns.
        selectedVideo?.let { selected ->
            picker?.find(
                videoId = selected.id,
                includeWatchedEpisodes = includeWatched
            )
        }
    }

    if (previewVideo != null) {
        val previewVideoIsWatched = picker?.isWatched(previewVideo) ?: false
        val previewVideoIsInProgress =
            episodeProgress[previewVideo.season to previewVideo.episode]?.isInProgress() == true
        // Shuffle-again is offered only when the pool holds more than one episode; with exactly 1
        // candidate it could only repeat the same one.
        val previewHasCandidates = (picker?.count(includeWatchedEpisodes = includeWatched) ?: 0) > 1

        EpisodeShufflePreview(
            meta = meta,
            episode = previewVideo,
            includeWatched = includeWatched,
            isWatched = previewVideoIsWatched,
            isResume = previewVideoIsInProgress,
            blurUnwatchedEpisodes = blurUnwatchedEpisodes,
            showManualPlayOption = showManualPlayOption,
            canShuffleAgain = previewHasCandidates,
            starting = isStarting,
            onBack = {
                if (!isStarting) {
                    selectedVideo = null
                }
            },
            onPlay = {
                if (isStarting || previewVideo == null) return@EpisodeShufflePreview
                selectedVideo = previewVideo
                isStarting = true
                scope.launch {
                    // try/finally clears isStarting even when the save returns false or throws, so
                    // the preview becomes usable again.
                    try {
                        val saved = onSaveSettings(
                            EpisodeShuffleSettings(
                                reshuffleOnLaunch = true,
                                includeWatched = includeWatched
                            )
                        )
                        // A failed save keeps the user on the preview and does not start playback.
                        if (saved) {
                            onPlay(previewVideo)
                        }
                    } finally {
                        isStarting = false
                    }
                }
            },
            onPlayManually = {
                if (isStarting || previewVideo == null) return@EpisodeShufflePreview
                selectedVideo = previewVideo
                isStarting = true
                scope.launch {
                    try {
                        val saved = onSaveSettings(
                            EpisodeShuffleSettings(
                                reshuffleOnLaunch = true,
                                includeWatched = includeWatched
                            )
                        )
                        if (saved) {
                            onPlayManually(previewVideo)
                        }
                    } finally {
                        isStarting = false
                    }
                }
            },
            onStartFromBeginning = {
                if (isStarting || previewVideo == null) return@EpisodeShufflePreview
                selectedVideo = previewVideo
                isStarting = true
                scope.launch {
                    try {
                        val saved = onSaveSettings(
                            EpisodeShuffleSettings(
                                reshuffleOnLaunch = true,
                                includeWatched = includeWatched
                            )
                        )
                        if (saved) {
                            onStartFromBeginning(previewVideo)
                        }
                    } finally {
                        isStarting = false
                    }
                }
            },
            onShuffleAgain = {
                if (!isStarting) {
                    // Replaces the selection with a new pick from the same pool; if pick returns
                    // null, the preview closes and the choice dialog returns.
                    selectedVideo = readyPicker?.pick(includeWatchedEpisodes = includeWatched)
                }
            }
        )
        // Skips the choice dialog while a preview is shown.
        return
    }

    SysalinDialog(
        onDismiss = onDismiss,
        title = stringResource(R.string.random_episode_title),
        subtitle = stringResource(R.string.shuffle_choose_episodes),
        width = 420.dp
    ) {
        // Keyed on readiness and the focus target, so focus is requested once the picker exists
        // and again whenever the target option changes.
        LaunchedEffect(readyPicker != null, startWithUnwatchedOnly) {
            if (readyPicker != null) {
                firstFocusRequester.requestFocusAfterFrames()
            }
        }

        if (readyPicker == null) {
            Text(text = stringResource(R.string.random_episode_loading))
        } else if (totalCandidateCount == 0) {
            // No candidates even with watched episodes included, so only a close button is
            // offered.
            Text(text = stringResource(R.string.random_episode_empty_subtitle))
            Button(
                onClick = onDismiss,
                modifier = Modifier.focusRequester(firstFocusRequester),
                content = closeLambda
            )
        } else {
            // Two buttons in order: false is unwatched only, true includes watched.
            // Include-watched is always enabled; unwatched-only is enabled only when unwatched
            // candidates exist. For example, with every episode watched the first button is
            // disabled, focus lands on the second and the caught-up note appears.
            listOf(false, true).forEach { option ->
                val enabledForOption = option || unwatchedCandidateCount > 0
                // A tap stores the option and picks at once; a non-null pick switches to the
                // preview on the next recomposition.
                Button(
                    onClick = {
                        includeWatched = option
                        selectedVideo = readyPicker.pick(option)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (option == startWithUnwatchedOnly) {
                                Modifier.focusRequester(firstFocusRequester)
                            } else {
                                Modifier
                            }
                        ),
                    enabled = enabledForOption,
                    colors = ButtonDefaults.colors(
                        containerColor = SysalinTheme.colors.backgroundCard,
                        contentColor = SysalinTheme.colors.textPrimary
                    )
                ) {
                    Text(
                        text = stringResource(
                            if (option) {
                                R.string.random_episode_include_watched
                            } else {
                                R.string.random_episode_unwatched
                            }
                        )
                    )
                }
            }
            // The unwatched count is 0 here while the total is above 0, so everything left is
            // already watched.
            if (unwatchedCandidateCount == 0) {
                Text(text = stringResource(R.string.random_episode_caught_up))
            }
        }
    }
}
