/*
 * Routes remote-control key events on the player screen, returning true to consume an event and
 * false to let Compose keep dispatching it to focused UI. Checks run in a fixed order. The
 * subtitle delay overlay gets first claim, with focus tracked by hand. Next, any open panel,
 * dialog, prompt or error gets keys untouched. Then left/right key-ups commit a scrub. Last,
 * key-downs drive the pause overlay, playback, focus, seeking, chapters and live-channel zapping.
 * State is read fresh from uiState on each event, while several MutableState flags shared with the
 * screen are written here.
 */
package com.sysalin.tv.ui.screens.player

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import com.sysalin.tv.kinohub.KinoHubLive

/**
 * Every State and MutableState is read when an event arrives rather than captured, so one instance
 * keeps seeing current values.
 */
internal class PlayerKeyHandler(
    private val viewModel: PlayerViewModel,
    private val isRtl: Boolean,
    private val shouldConfirmNextEpisodeOnEnd: Boolean,
    private val progressBarFocusRequester: FocusRequester,
    private val skipIntroFocusRequester: FocusRequester,
    private val nextEpisodeFocusRequester: FocusRequester,
    private val uiState: State<PlayerUiState>,
    private val subtitleDelayFocusTarget: MutableState<SubtitleDelayFocusTarget>,
    private val subtitleTimingConsumeNextConfirmKeyUp: MutableState<Boolean>,
    private val postPlayRecommendationState: State<PostPlayRecommendationUiState>,
    private val skipButtonActuallyVisible: MutableState<Boolean>,
    private val hideControlsAfterStreamInfo: MutableState<Boolean>,
    private val restoreStreamInfoFocus: MutableState<Boolean>,
) : (ComposeKeyEvent) -> Boolean {

    /**
     * Works from the native Android KeyEvent, since the checks need its action, keyCode and
     * repeatCount.
     */
    override fun invoke(composeEvent: ComposeKeyEvent): Boolean {
        val keyEvent = composeEvent.nativeKeyEvent

        // While the delay overlay is open, focus among its three targets lives in
        // subtitleDelayFocusTarget instead of Compose focus, and only key-downs move it.
        if (uiState.value.showSubtitleDelayOverlay) {
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                when (subtitleDelayFocusTarget.value) {
                    // On the slider, left and right are not mirrored for RTL: left always sends
                    // -100 and right +100, once per key-down, so a held key keeps adjusting
                    // through repeats. Down moves to SYNC_LINE; confirm and up are absorbed.
                    SubtitleDelayFocusTarget.SLIDER -> {
                        when (keyEvent.keyCode) {
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                viewModel.onEvent(PlayerEvent.OnAdjustSubtitleDelay(-100))
                                return true
                            }
                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                viewModel.onEvent(PlayerEvent.OnAdjustSubtitleDelay(100))
                                return true
                            }
                            KeyEvent.KEYCODE_DPAD_CENTER,
                            KeyEvent.KEYCODE_ENTER,
                            KeyEvent.KEYCODE_NUMPAD_ENTER -> return true
                            KeyEvent.KEYCODE_DPAD_DOWN -> {
                                subtitleDelayFocusTarget.value = SubtitleDelayFocusTarget.SYNC_LINE
                                return true
                            }
                            KeyEvent.KEYCODE_DPAD_UP -> return true
                        }
                    }
                    SubtitleDelayFocusTarget.RESET -> {
                        // Under RTL the horizontal keys swap roles, so with isRtl true a physical
                        // DPAD_LEFT matches rightKey and moves from RESET to SYNC_LINE.
                        val leftKey = if (isRtl) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_LEFT
                        val rightKey = if (isRtl) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_RIGHT
                        when (keyEvent.keyCode) {
                            KeyEvent.KEYCODE_DPAD_CENTER,
                            KeyEvent.KEYCODE_ENTER,
                            KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                                // After resetting, focus goes back to the slider.
                                viewModel.onEvent(PlayerEvent.OnResetSubtitleDelay())
                                subtitleDelayFocusTarget.value = SubtitleDelayFocusTarget.SLIDER
                                return true
                            }
                            KeyEvent.KEYCODE_DPAD_UP -> {
                                subtitleDelayFocusTarget.value = SubtitleDelayFocusTarget.SLIDER
                                return true
                            }
                            // Down and the key toward the start edge are absorbed, keeping focus
                            // on RESET.
                            KeyEvent.KEYCODE_DPAD_DOWN,
                            leftKey -> return true
                            rightKey -> {
                                subtitleDelayFocusTarget.value = SubtitleDelayFocusTarget.SYNC_LINE
                                return true
                            }
                        }
                    }
                    SubtitleDelayFocusTarget.SYNC_LINE -> {
                        val leftKey = if (isRtl) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_LEFT
                        val rightKey = if (isRtl) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_RIGHT
                        when (keyEvent.keyCode) {
                            KeyEvent.KEYCODE_DPAD_CENTER,
                            KeyEvent.KEYCODE_ENTER,
                            KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                                // Focus is put back on SLIDER before the timing dialog opens, and
                                // subtitleTimingConsumeNextConfirmKeyUp is raised for the key-up
                                // of this same confirm press.
                                subtitleDelayFocusTarget.value = SubtitleDelayFocusTarget.SLIDER
                                subtitleTimingConsumeNextConfirmKeyUp.value = true
                                viewModel.onEvent(PlayerEvent.OnShowSubtitleTimingDialog)
                                return true
                            }
                            KeyEvent.KEYCODE_DPAD_UP -> {
                                subtitleDelayFocusTarget.value = SubtitleDelayFocusTarget.SLIDER
                                return true
                            }
                            leftKey -> {
                                subtitleDelayFocusTarget.value = SubtitleDelayFocusTarget.RESET
                                return true
                            }
                            KeyEvent.KEYCODE_DPAD_DOWN,
                            rightKey -> return true
                        }
                    }
                }
            }

            // Horizontal key-ups are consumed while the overlay is open, whichever target holds
            // focus.
            if (keyEvent.action == KeyEvent.ACTION_UP &&
                (keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            ) {
                return true
            }

            // While the delay overlay is open, every other key except Back is swallowed.
            if (keyEvent.keyCode != KeyEvent.KEYCODE_BACK) return true
        }

        // While any panel, dialog, post-play prompt or error is showing, keys are left to that UI.
        // With shouldConfirmNextEpisodeOnEnd, the autoplay next-episode card counts as such a
        // prompt.
        if (
            uiState.value.showEpisodesPanel ||
            uiState.value.showSourcesPanel ||
            uiState.value.showPartyPanel ||
            uiState.value.showChaptersPanel ||
            uiState.value.showAudioOverlay ||
            uiState.value.showSubtitleOverlay ||
            uiState.value.showSubtitleStylePanel ||
            uiState.value.showSpeedDialog ||
            uiState.value.showSubtitleDelayOverlay ||
            uiState.value.showSubtitleTimingDialog ||
            uiState.value.showMoreDialog ||
            (shouldConfirmNextEpisodeOnEnd && uiState.value.postPlayMode is PostPlayMode.AutoPlay) ||
            uiState.value.postPlayMode is PostPlayMode.StillWatching ||
            postPlayRecommendationState.value.isVisible ||
            uiState.value.error != null
        ) {
            // Back under the subtitle delay overlay also lands here, because that overlay is in
            // this list, so Back is returned unconsumed. With shouldConfirmNextEpisodeOnEnd false,
            // the autoplay card does not block the keys below.
            return false
        }

        // With controls hidden, left/right key-downs only build up a preview seek, and releasing
        // the key commits it once. With controls visible, the key-up goes on to the focused
        // control.
        if (keyEvent.action == KeyEvent.ACTION_UP &&
            (keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        ) {
            if (!uiState.value.showControls) {
                viewModel.onEvent(PlayerEvent.OnCommitPreviewSeek)
                return true
            }
            return false
        }

        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
            // The pause overlay takes every key-down. Any key not listed only dismisses the
            // overlay, so, for example, DPAD_UP here does not also show the controls.
            if (uiState.value.showPauseOverlay) {
                when (keyEvent.keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER,
                    KeyEvent.KEYCODE_NUMPAD_ENTER,
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                    KeyEvent.KEYCODE_MEDIA_PLAY -> {
                        viewModel.onEvent(PlayerEvent.OnPlayPause)
                        return true
                    }
                    KeyEvent.KEYCODE_MEDIA_STOP,
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> return true
                    else -> {
                        viewModel.onEvent(PlayerEvent.OnDismissPauseOverlay)
                        return true
                    }
                }
            }

            when (keyEvent.keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                    // Confirm toggles playback only when controls are hidden; with them visible,
                    // false lets the focused control handle the click.
                    if (!uiState.value.showControls) {
                        viewModel.onEvent(PlayerEvent.OnPlayPause)
                    } else {
                        return false
                    }
                    return true
                }
                // MEDIA_STOP acts like MEDIA_PAUSE below.
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    viewModel.onEvent(PlayerEvent.OnPlayPause)
                    return true
                }
                // Unlike PLAY_PAUSE, these keys act only when the playing state differs, so
                // pressing MEDIA_PLAY twice never pauses.
                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    if (!uiState.value.isPlaying) viewModel.onEvent(PlayerEvent.OnPlayPause)
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_STOP,
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    if (uiState.value.isPlaying) viewModel.onEvent(PlayerEvent.OnPlayPause)
                    return true
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (!uiState.value.showControls) {
                        viewModel.onEvent(PlayerEvent.OnToggleControls)
                    } else {
                        // FocusRequester.requestFocus throws when the requester isn't attached to
                        // a composed node. On failure, focus falls back in turn to the skip button
                        // if shown, then to the next-episode card in autoplay mode; otherwise the
                        // controls are hidden. Errors from the fallbacks are ignored, and UP is
                        // consumed on every path.
                        try {
                            progressBarFocusRequester.requestFocus()
                        } catch (_: Exception) {
                            if (skipButtonActuallyVisible.value) {
                                try {
                                    skipIntroFocusRequester.requestFocus()
                                } catch (_: Exception) {
                                }
                            } else if (uiState.value.postPlayMode is PostPlayMode.AutoPlay) {
                                try {
                                    nextEpisodeFocusRequester.requestFocus()
                                } catch (_: Exception) {
                                }
                            } else {
                                viewModel.hideControls()
                            }
                        }
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // Down only reveals hidden controls; with controls shown it is left for normal
                    // focus movement.
                    if (!uiState.value.showControls) {
                        viewModel.onEvent(PlayerEvent.OnToggleControls)
                    } else {
                        return false
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // When the skip button and the autoplay next-episode card are both up,
                    // horizontal keys are left for moving between them even with controls hidden.
                    val skipIntroNextEpisodeHasFocus = skipButtonActuallyVisible.value &&
                        uiState.value.postPlayMode is PostPlayMode.AutoPlay
                    if (!uiState.value.showControls && !skipIntroNextEpisodeHasFocus) {
                        // Left scrubs backward and right forward, unmirrored for RTL. repeatCount
                        // grows while the key is held and goes with the direction to
                        // deltaMsForKeyRepeat. Only a preview seek is sent here; the key-up path
                        // commits it.
                        val reverse = keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        val deltaMs = PlayerScrubRates.deltaMsForKeyRepeat(
                            keyEvent.repeatCount,
                            !reverse,
                        )
                        viewModel.onEvent(PlayerEvent.OnPreviewSeekBy(deltaMs))
                        return true
                    }
                    return false
                }
                KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    // Rewind and fast-forward seek at once with OnSeekBy, with no preview/commit
                    // step, whether or not controls are shown.
                    run {
                        val deltaMs = PlayerScrubRates.deltaMsForKeyRepeat(
                            keyEvent.repeatCount,
                            false,
                        )
                        viewModel.onEvent(PlayerEvent.OnSeekBy(deltaMs))
                    }
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    run {
                        val deltaMs = PlayerScrubRates.deltaMsForKeyRepeat(
                            keyEvent.repeatCount,
                            true,
                        )
                        viewModel.onEvent(PlayerEvent.OnSeekBy(deltaMs))
                    }
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_CHANNEL_UP -> {
                    // CHANNEL_UP first tries zapping to the next live channel. If zap declines, it
                    // falls back to MEDIA_NEXT's chapter skip, and with no chapters the key is
                    // left unconsumed.
                    if (keyEvent.keyCode == KeyEvent.KEYCODE_CHANNEL_UP && zap(1)) return true
                    if (uiState.value.chapters.isEmpty()) return false
                    viewModel.onEvent(PlayerEvent.OnSkipChapter(next = true))
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    // CHANNEL_DOWN zaps with -1, then falls back to skipping to the previous
                    // chapter.
                    if (keyEvent.keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN && zap(-1)) return true
                    if (uiState.value.chapters.isEmpty()) return false
                    viewModel.onEvent(PlayerEvent.OnSkipChapter(next = false))
                    return true
                }
                KeyEvent.KEYCODE_INFO -> {
                    // INFO toggles the stream-info overlay and remembers on open whether controls
                    // were hidden. Example: INFO with controls hidden sets the flag to true, and
                    // the next INFO dismisses the overlay, hides the controls again and clears the
                    // flag. If controls were shown instead, closing flags focus restore and opens
                    // the More dialog.
                    if (uiState.value.showStreamInfoOverlay) {
                        viewModel.onEvent(PlayerEvent.OnDismissStreamInfo)
                        if (hideControlsAfterStreamInfo.value) {
                            viewModel.hideControls()
                        } else if (uiState.value.showControls) {
                            restoreStreamInfoFocus.value = true
                            viewModel.onEvent(PlayerEvent.OnShowMoreDialog)
                        }
                        hideControlsAfterStreamInfo.value = false
                    } else {
                        hideControlsAfterStreamInfo.value = !uiState.value.showControls
                        viewModel.onEvent(PlayerEvent.OnShowStreamInfo)
                    }
                    return true
                }
            }
        }

        // Key-ups other than left/right, and key-downs not matched above, pass through unconsumed.
        return false
    }

    /** A live channel (kh_live:) switches to its neighbour in the live screen's list. */
    private fun zap(dir: Int): Boolean {
        // Only content ids starting with kh_live: can zap. Any other id, or a null one, returns
        // false so the caller falls back to chapter skipping.
        val contentId = viewModel.controller.navigationArgs.contentId?.takeIf { it.startsWith("kh_live:") } ?: return false
        // dir is 1 for CHANNEL_UP and -1 for CHANNEL_DOWN; with no neighbour in that direction,
        // the key is not consumed.
        val next = KinoHubLive.neighbor(contentId, dir) ?: return false
        val navigator = KinoHubLive.zapNavigator ?: return false
        // Navigates to the neighbour's best channel; returning true stops the caller's chapter
        // fallback.
        navigator(next.best.channel)
        return true
    }
}
