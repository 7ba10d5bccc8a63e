/*
 * Builds the full-screen player from the view model's PlayerUiState. It draws a video surface
 * chosen by engine (Media3's PlayerView, or an mpv surface), an optional libass subtitle surface
 * and styled subtitles, then stacks overlays, panels and dialogs on top, each one shown by its own
 * flag. Every key first reaches the root Box's preview handler. That handler lets Back close
 * panels or the post-play offer, and otherwise passes the key to PlayerKeyHandler when no panel is
 * open, or when the delay overlay is the only one. Overlays near the bottom record their top edges
 * in a shared map through liftsSubtitles. The styled subtitles read that map to rise above them
 * and report their lift back, and the libass surface uses that lift as its bottom padding. Choices
 * made in the panels go back as PlayerEvent values to the view model, or as direct calls and
 * _uiState updates on its controller.
 */
package com.sysalin.tv.ui.screens.player

import android.graphics.PixelFormat
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.foundation.focusable
import androidx.compose.foundation.clickable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.sysalin.tv.R
import com.sysalin.tv.core.party.PartyAction
import com.sysalin.tv.core.party.PartyMedia
import com.sysalin.tv.data.local.InternalPlayerEngine
import com.sysalin.tv.core.party.PartyNotice
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.ui.screens.party.PartyPanel
import com.sysalin.tv.ui.screens.party.PartyStatusPill
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncedChip
import com.sysalin.tv.ui.util.languageCodeToName
import kotlinx.coroutines.Job
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.collectLatest

/** The player route: video surface, then overlays, controls and panels above it. */
@Composable
fun PlayerScreen(
    onBack: () -> Unit,
    onOpenPartyMedia: (PartyMedia) -> Unit = {},
    onOpenCast: (personId: Int, name: String) -> Unit = { _, _ -> },
    onOpenTitle: (MetaPreview) -> Unit = {},
    viewModel: PlayerViewModel = hiltViewModel(),
) {
    // The State object is kept as well as its delegated value, so the key handler, which is built
    // once by remember, can read the current state on each key instead of a snapshot taken when it
    // was created.
    val uiStateState = viewModel.uiState.collectAsState()
    val uiState by uiStateState
    val controller = viewModel.controller
    val party = controller.party
    // collectAsStateWithLifecycle stops collecting the party state while the lifecycle is below
    // STARTED, and resumes on the way back.
    val partyState by party.state.collectAsStateWithLifecycle()
    // A member's play, pause, seek or speed change shows in the party pill for a few seconds.
    val partyNotice = remember { mutableStateOf<PartyNotice?>(null) }
    // collectLatest cancels a showPartyNotice call that is still running when a newer notice
    // arrives, so only the latest notice's handling runs to its end.
    LaunchedEffect(party) { party.notices.collectLatest { showPartyNotice(partyNotice, it) } }
    // These four requesters are handed to the key handler, or attached below, so focus can be sent
    // to the progress bar, the skip card, the next-episode prompt or the player itself.
    val progressBarFocusRequester = remember { FocusRequester() }
    val skipIntroFocusRequester = remember { FocusRequester() }
    val nextEpisodeFocusRequester = remember { FocusRequester() }
    val rootFocusRequester = remember { FocusRequester() }
    // The delay overlay takes no real focus. This state names the part that is drawn as focused:
    // the overlay reads it, and the key handler, which gets the same state object, changes it.
    val subtitleDelayFocusTarget = remember { mutableStateOf(SubtitleDelayFocusTarget.SLIDER) }
    // The key handler gets this flag under the name subtitleTimingConsumeNextConfirmKeyUp. The
    // root preview handler below eats one confirm key-up while it is set, then clears it.
    val consumeNextConfirmKeyUp = remember { mutableStateOf(false) }
    // This is a holder that the remembered key handler reads. The SideEffect below refreshes it
    // after every composition so that it matches what was drawn.
    val postPlayRecommendation = remember { mutableStateOf(PostPlayRecommendationUiState()) }
    val recommendations by viewModel.postPlayRecommendations.collectAsState()
    val recommendationsDismissed = remember { mutableStateOf(false) }
    // The offer needs recommendations, no error, and no dismissal. The dismissed flag is
    // remembered and never reset here, so once Back closes the offer it stays closed for this
    // screen, even if new recommendations arrive.
    val recommendationsVisible = recommendations.isNotEmpty() && !recommendationsDismissed.value && uiState.error == null
    // SideEffect runs only after a composition succeeds, so the key handler never sees a
    // visibility that was not actually composed.
    SideEffect { postPlayRecommendation.value = PostPlayRecommendationUiState(isVisible = recommendationsVisible) }
    // Back leaves the offer to the player.
    fun dismissRecommendations() {
        // runCatching is there because requestFocus throws when its requester is not attached to
        // any node.
        recommendationsDismissed.value = true
        runCatching { rootFocusRequester.requestFocus() }
    }
    // Exactly one of the two BackHandlers is enabled at a time, since their enabled flags are
    // opposite.
    BackHandler(enabled = recommendationsVisible) { dismissRecommendations() }
    // SkipIntroButton sets this through onVisibilityChanged. The key handler reads it, and so does
    // the subtitle-lift filter below, because the card can be composed while hidden.
    val skipButtonVisible = remember { mutableStateOf(false) }
    // Both of these flags are only handed to the key handler.
    val hideControlsAfterStreamInfo = remember { mutableStateOf(false) }
    val restoreStreamInfoFocus = remember { mutableStateOf(false) }
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // The handler is rebuilt only when the view model or the layout direction changes. Every other
    // input is a remembered requester or State holder that stays the same object, so the handler
    // sees its changes without being rebuilt.
    val keyHandler = remember(viewModel, isRtl) {
        PlayerKeyHandler(
            viewModel = viewModel,
            isRtl = isRtl,
            shouldConfirmNextEpisodeOnEnd = false,
            progressBarFocusRequester = progressBarFocusRequester,
            skipIntroFocusRequester = skipIntroFocusRequester,
            nextEpisodeFocusRequester = nextEpisodeFocusRequester,
            uiState = uiStateState,
            subtitleDelayFocusTarget = subtitleDelayFocusTarget,
            subtitleTimingConsumeNextConfirmKeyUp = consumeNextConfirmKeyUp,
            postPlayRecommendationState = postPlayRecommendation,
            skipButtonActuallyVisible = skipButtonVisible,
            hideControlsAfterStreamInfo = hideControlsAfterStreamInfo,
            restoreStreamInfoFocus = restoreStreamInfoFocus,
        )
    }
    // Set from the skip card's onFocusChanged with hasFocus, so it is true while focus is on the
    // card or any child of it.
    val skipIntroFocused = remember { mutableStateOf(false) }
    // The top edges of the bottom overlays shown, which the subtitles clear; the controls' title's right edge.
    val subtitleLiftTops = remember { mutableStateMapOf<String, Float>() }
    // This stays 0 until the controls bar lays out its title and reports the title's right edge in
    // root pixels.
    val controlsTitleRightPx = remember { mutableStateOf(0f) }
    // This is the lift, in pixels, that the styled subtitles last applied. It becomes the libass
    // surface's bottom margin, so ASS lines rise by the same amount.
    val subtitleLiftPx = remember { mutableStateOf(0f) }
    // The subtitle delay overlay counts as a panel here. The stream info overlay does not, so Back
    // checks it separately, after the panels.
    val anyPanelOpen = uiState.showSourcesPanel || uiState.showAudioOverlay || uiState.showSubtitleOverlay ||
        uiState.showEpisodesPanel || uiState.showSubtitleDelayOverlay || uiState.showMoreDialog || uiState.showPartyPanel ||
        uiState.showSpeedDialog || uiState.showChaptersPanel || uiState.showSubtitleTimingDialog
    // The offer's own handler above takes Back while it shows.
    BackHandler(enabled = !recommendationsVisible) {
        // The first match wins: open panels close first, then the stream info overlay, and only
        // when neither is up does Back leave the player.
        when {
            anyPanelOpen -> viewModel.onEvent(PlayerEvent.OnDismissPanels)
            uiState.showStreamInfoOverlay -> viewModel.onEvent(PlayerEvent.OnDismissStreamInfo)
            else -> onBack()
        }
    }
    // The automatic subtitle sync's result (LibassAutoSyncBlock) shows as a toast, once.
    val context = LocalContext.current
    // Keyed on the message itself. Clearing it to null restarts the effect, which then returns at
    // once, so a message shows once even if the same text is set again later.
    LaunchedEffect(uiState.autoSyncToast) {
        val message = uiState.autoSyncToast ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        // The message is cleared right after showing it, so returning to this screen or
        // recomposing does not show the toast again.
        controller._uiState.update { it.copy(autoSyncToast = null) }
    }
    // Focus comes back to the player as the controls that held it hide, and as a panel closes or
    // gives way to the delay overlay (which the key handler drives from the player).
    LaunchedEffect(uiState.showControls, anyPanelOpen, uiState.showSubtitleDelayOverlay) {
        // Trace: with controls hidden and no panel, focus goes to the player. With controls hidden
        // and only the delay overlay open (which makes anyPanelOpen true), focus still goes to the
        // player, because the key handler drives that overlay from there.
        if (!uiState.showControls && (!anyPanelOpen || uiState.showSubtitleDelayOverlay)) {
            runCatching { rootFocusRequester.requestFocus() }
        }
    }
    // Leaving the player (back, or to the party's title) marks this member as browsing.
    DisposableEffect(controller) { onDispose { controller.leavePartyPlayback() } }
    // The app's background and foreground pause the player and bring it back.
    val lifecycleOwner = LocalLifecycleOwner.current
    // ON_STOP and ON_START are paired lifecycle events, so each background call is followed by a
    // foreground call when the app is visible again.
    DisposableEffect(lifecycleOwner, controller) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) controller.onAppBackground()
            if (event == Lifecycle.Event.ON_START) controller.onAppForeground()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The value returned here is what this DisposableEffect disposes when the owner or the
        // controller changes, or when the screen leaves.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // Children are drawn in the order they are declared, so the video surface lies at the bottom
    // and the loading overlay, declared last, covers everything.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocusRequester)
            .onPreviewKeyEvent { event ->
                // A key among the shown controls keeps them up.
                if (uiState.showControls) controller.scheduleHideControls()
                // The branches are tried in order, and returning true consumes the key. The
                // one-shot confirm swallow comes first, so that key-up can never reach a panel or
                // the key handler.
                when {
                    // The key-up of the OK that opened the cue picker is not a pick.
                    consumeNextConfirmKeyUp.value && event.type == KeyEventType.KeyUp && event.key in confirmKeys -> {
                        // The flag is cleared on the first matching key-up, so only one key-up is
                        // swallowed.
                        consumeNextConfirmKeyUp.value = false
                        true
                    }
                    // BACK inside a panel closes it; left to the focus system it would only move
                    // focus out of the panel first.
                    event.key == Key.Back && anyPanelOpen -> {
                        // The key-up is consumed too, but only the key-down closes the panels, so
                        // one press closes them once and nothing else sees the pair.
                        if (event.type == KeyEventType.KeyDown) viewModel.onEvent(PlayerEvent.OnDismissPanels)
                        true
                    }
                    // So does BACK on the post-play offer.
                    event.key == Key.Back && recommendationsVisible -> {
                        // As with panels, only the key-down dismisses the offer, and both halves
                        // of the press are consumed.
                        if (event.type == KeyEventType.KeyDown) dismissRecommendations()
                        true
                    }
                    // OK on the focused skip card is the card's own.
                    skipIntroFocused.value && event.key in confirmKeys -> false
                    // The delay overlay takes no focus: the key handler moves through it.
                    else -> (!anyPanelOpen || uiState.showSubtitleDelayOverlay) && keyHandler(event)
                }
            }
            .focusable()
            .testTag("player_screen"),
    ) {
        // Only one engine's surface is composed. Switching engines removes the other view, which
        // for mpv runs its onRelease detach.
        if (uiState.internalPlayerEngine == InternalPlayerEngine.MVP_PLAYER) PlayerMpvSurface(controller) else PlayerVideoSurface(viewModel, uiState)
        // Only the bottom margin is set, from the lift the styled subtitles applied. Until the
        // subtitles report one, it is 0.
        if (uiState.libassOverlay) PlayerLibassOverlay(controller, LibassOverlayMargins(top = 0, bottom = subtitleLiftPx.value.toInt(), left = 0, right = 0))
        val position = uiState.currentPosition
        // Intervals are in seconds and the position is in milliseconds. The start is inclusive and
        // the end exclusive. Example: an interval of 62.5 to 90.0 s covers 62500 to 89999 ms, so
        // at 90000 ms no interval is active. If intervals overlap, the first one in the list wins.
        val activeInterval = uiState.skipIntervals.firstOrNull { interval ->
            position >= (interval.startTime * 1000).toLong() && position < (interval.endTime * 1000).toLong()
        }
        // This holds the startTime of the interval the user dismissed. Since dismissal is compared
        // by start time, a later interval with a different start shows its card again.
        val dismissedInterval = remember { mutableStateOf<Double?>(null) }
        // SkipIntroButton is always composed. It gets the active interval (or null), the dismissed
        // flag and the controls' visibility.
        SkipIntroButton(
            interval = activeInterval,
            dismissed = dismissedInterval.value == activeInterval?.startTime,
            controlsVisible = uiState.showControls,
            onSkip = { activeInterval?.let { viewModel.onEvent(PlayerEvent.OnSkipInterval((it.endTime * 1000).toLong())) } },
            onDismiss = { dismissedInterval.value = activeInterval?.startTime },
            onHideControls = { viewModel.hideControls() },
            onVisibilityChanged = { skipButtonVisible.value = it },
            focusRequester = skipIntroFocusRequester,
            modifier = Modifier.align(Alignment.BottomEnd).padding(end = 48.dp, bottom = 140.dp)
                .onFocusChanged { skipIntroFocused.value = it.hasFocus }
                .liftsSubtitles(subtitleLiftTops, SubtitleLiftOverlay.SKIP),
        )

        // The post-play offer takes the controls' place.
        if (uiState.showControls && uiState.error == null && !recommendationsVisible) {
            // The controls are composed only without an error and without the post-play offer.
            // Hiding them also removes their liftsSubtitles entries through their
            // DisposableEffects.
            PlayerControlsBar(
                viewModel = viewModel,
                uiState = uiState,
                progressBarFocusRequester = progressBarFocusRequester,
                subtitleLiftTops = subtitleLiftTops,
                onTitleRight = { controlsTitleRightPx.value = it },
                modifier = Modifier.align(Alignment.BottomCenter).liftsSubtitles(subtitleLiftTops, SubtitleLiftOverlay.CONTROLS),
            )
        }
        // Over the controls' backdrop, which the line may stand in beside their title.
        PlayerStyledSubtitles(
            tracker = viewModel.controller.subtitleCueTracker,
            style = uiState.subtitleStyle,
            isPlaying = uiState.isPlaying,
            overlayTops = subtitleLiftTops.filterKeys { it != SubtitleLiftOverlay.SKIP || skipButtonVisible.value },
            titleRightPx = controlsTitleRightPx.value,
            onLiftApplied = { subtitleLiftPx.value = it },
            styledCues = controller.mpvStyledCues.collectAsState().value.takeIf { uiState.internalPlayerEngine == InternalPlayerEngine.MVP_PLAYER }
                ?: StyledSubtitleCues(),
        )

        if (recommendationsVisible) {
            // While the offer shows, the controls bar is not composed, because the condition above
            // also checks recommendationsVisible.
            PlayerPostPlayRecommendations(
                titles = recommendations,
                onOpen = onOpenTitle,
                modifier = Modifier.align(Alignment.BottomCenter).liftsSubtitles(subtitleLiftTops, SubtitleLiftOverlay.POST_PLAY),
            )
        }

        // The prompt is composed every time and given the whole uiState. Play next asks the
        // controller for the next episode with autoPlay = false.
        PlayerNextEpisodePrompt(
            uiState = uiState, focusRequester = nextEpisodeFocusRequester, onPlayNext = { controller.playNextEpisode(autoPlay = false) },
            onDismiss = controller::dismissPostPlay, onBack = onBack, modifier = Modifier.align(Alignment.TopEnd).padding(48.dp),
        )

        // The pause overlay: the title over the dimmed picture once playback has stayed paused a while.
        if (uiState.showPauseOverlay && uiState.error == null) {
            // This dims the picture with a translucent black layer and stacks the text at the
            // bottom, so it stays clear of the stats overlay at the top left.
            Column(
                modifier = Modifier.fillMaxSize().background(Color(0xB3000000)).padding(48.dp),
                verticalArrangement = Arrangement.Bottom,
            ) {
                Text(uiState.title, color = Color.White, fontSize = 32.sp)
                uiState.description?.let { Text(it, color = Color(0xFFBBBBBB), fontSize = 16.sp, maxLines = 3) }
                // A click on a cast member with no tmdbId does nothing, because of the let on the
                // id.
                val castItem = PauseMetadataCastItem(uiState.castMembers) { member -> member.tmdbId?.let { onOpenCast(it, member.name) } }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 12.dp)) {
                    // Each cast row item is built by the castItem lambda from its index in
                    // uiState.castMembers.
                    items(count = uiState.castMembers.size) { index -> castItem(this, index) }
                }
                Text("${formatTime(uiState.currentPosition)} / ${formatTime(uiState.duration)}", color = Color.White)
            }
        }

        // orEmpty keeps the badge composed with blank text when the flag is on but no text is set.
        if (uiState.showStreamSourceIndicator) {
            Text(
                text = uiState.streamSourceIndicatorText.orEmpty(),
                color = Color.White,
                modifier = Modifier.align(Alignment.TopEnd).padding(24.dp)
                    .background(Color(0xAA000000)).padding(horizontal = 12.dp, vertical = 6.dp),
            )
        }

        // Each warning string becomes its own line in one box at the top left.
        if (uiState.parentalGuideWarnings.isNotEmpty()) {
            Column(Modifier.align(Alignment.TopStart).padding(start = 24.dp, top = 72.dp).background(Color(0xAA000000)).padding(12.dp)) {
                uiState.parentalGuideWarnings.forEach { Text(it, color = Color.White, fontSize = 14.sp) }
            }
        }

        if (uiState.playerStatsHudEnabled) {
            // At the top, clear of the pause screen's title and description, which stand at the bottom.
            PlayerDebugStatsOverlay(viewModel = viewModel, modifier = Modifier.align(Alignment.TopStart).padding(24.dp))
        }

        // The pill is visible only while the party state holds a party. It lists that party's
        // members, or none.
        PartyStatusPill(
            visible = partyState.party != null,
            members = partyState.party?.members.orEmpty(),
            message = partyNotice.value?.let { notice ->
                when (notice.action) {
                    PartyAction.Paused -> stringResource(R.string.party_notice_paused, notice.name)
                    PartyAction.Resumed -> stringResource(R.string.party_notice_resumed, notice.name)
                    PartyAction.Seeked -> stringResource(R.string.party_notice_seeked, notice.name, formatTime(notice.positionMs))
                    PartyAction.Speed -> stringResource(R.string.party_notice_speed, notice.name, notice.rate)
                }
            } ?: uiState.partyMessage,
            modifier = Modifier.align(Alignment.TopStart).padding(24.dp),
        )

        // The panel covers the whole screen. The let means it shows only while error is non-null,
        // and several overlays above also hide on error.
        uiState.error?.let { message ->
            PlayerErrorPanel(
                message = message,
                onRetry = { viewModel.onEvent(PlayerEvent.OnRetry) },
                onBack = onBack,
                onReport = { viewModel.onEvent(PlayerEvent.OnReportPlaybackIssue) }.takeIf { uiState.playbackIssueReportsEnabled },
                reported = uiState.playbackIssueReported,
                onSwitchToMpv = controller::switchToMpvAfterFailure.takeIf { uiState.playbackFailureOffersMpvSwitch },
            )
        }

        if (uiState.showSourcesPanel) {
            // Every picked stream and addon filter is sent to the view model as a PlayerEvent.
            PlayerSourcesPanel(
                uiState = uiState,
                onStreamSelected = { viewModel.onEvent(PlayerEvent.OnSelectStream(it)) },
                onAddonSelected = { viewModel.onEvent(PlayerEvent.OnSourceAddonFilterSelected(it)) },
                modifier = Modifier.align(Alignment.CenterEnd),
            )
        }
        if (uiState.showAudioOverlay) {
            PlayerTrackPanel(
                title = stringResource(R.string.settings_section_audio),
                tracks = uiState.audioTracks,
                onSelected = { viewModel.onEvent(PlayerEvent.OnSelectAudioTrack(it)) },
                audioDelayMs = uiState.audioDelayMs,
                onAdjustAudioDelay = { viewModel.onEvent(PlayerEvent.OnAdjustAudioDelay(it)) },
                modifier = Modifier.align(Alignment.CenterEnd),
            )
        }
        if (uiState.showSubtitleOverlay) {
            // libassActive tells the panel whether the active player draws subtitles with libass,
            // which is what disables its style rail for ASS subtitles.
            PlayerSubtitlePanel(
                uiState = uiState,
                libassActive = controller.activePlayerUsesLibass,
                onEvent = viewModel::onEvent,
                modifier = Modifier.align(Alignment.CenterEnd),
            )
        }
        // Read once into a local value, so the view and all its callbacks use the same video, even
        // if the state changes while a callback runs.
        val episodeStreamsVideo = uiState.episodeStreamsVideo
        if (uiState.showEpisodesPanel && episodeStreamsVideo != null) {
            PlayerEpisodeStreamsView(
                uiState = uiState,
                video = episodeStreamsVideo,
                onBack = { controller._uiState.update { it.copy(episodeStreamsVideo = null) } },
                onRefresh = controller::refreshEpisodeStreams,
                onAddonFilterSelected = { name -> controller._uiState.update { it.copy(episodeSelectedAddonFilter = name) } },
                onStreamSelected = { stream -> controller.playEpisodeStream(episodeStreamsVideo, stream) },
                modifier = Modifier.align(Alignment.CenterEnd),
            )
        } else if (uiState.showEpisodesPanel) {
            // Watched items start as an empty list until the flow emits. An episode counts as
            // watched only when its content id, season and episode all match.
            val watched by viewModel.watchedItems.collectAsState(emptyList())
            PlayerEpisodesPanel(
                uiState = uiState,
                isEpisodeWatched = { video -> watched.any { it.contentId == controller.contentId && it.season == video.season && it.episode == video.episode } },
                onSeasonSelected = { season -> controller._uiState.update { it.copy(episodesSelectedSeason = season) } },
                onEpisodeSelected = { viewModel.onEvent(PlayerEvent.OnSelectEpisode(it)) },
                modifier = Modifier.align(Alignment.CenterEnd),
            )
        }
        // The party panel reads three flows from the party object, each collected with the
        // lifecycle.
        if (uiState.showPartyPanel) {
            PartyPanel(
                state = partyState,
                profile = party.profile.collectAsStateWithLifecycle().value,
                playerMedia = controller.currentPartyMedia(),
                isSupported = party.available.collectAsStateWithLifecycle().value && controller.canUseParty,
                canStart = party.canUse.collectAsStateWithLifecycle().value,
                canShareStream = controller.currentPartyStream() != null,
                onStart = controller::startParty,
                onSwitchParty = { party.publishMedia(controller.currentPartyMedia(), controller.currentPlaybackPositionMs() ?: 0L) },
                onWatchWithParty = { partyState.party?.let { onOpenPartyMedia(it.media) } },
                onLeave = party::leave,
                onEnd = party::end,
                onRemove = { party.removeMember(it.id) },
                onHostOnlyChange = party::setHostOnly,
                onSharingChange = party::setSharing,
                behindMs = uiState.partyBehindMs,
                onCatchUp = controller::catchUpParty,
                onClose = controller::dismissPartyPanel,
                modifier = Modifier.align(Alignment.CenterEnd),
            )
        }

        if (uiState.showStreamInfoOverlay) {
            // The stream facts are read from viewModel.playerMediaInfo() on each composition of
            // this overlay.
            PlayerStreamInfo(uiState, viewModel.playerMediaInfo(), Modifier.align(Alignment.TopStart).padding(48.dp))
        }
        if (uiState.showMoreDialog) {
            // The modifier passed as first goes on the speed button, so focus opens there. The
            // stats button is drawn as primary while the HUD is on, which shows the toggle's
            // state.
            PlayerDialog(stringResource(R.string.player_more), Modifier.align(Alignment.Center)) { first ->
                DialogButton(stringResource(R.string.player_speed), { viewModel.onEvent(PlayerEvent.OnShowSpeedDialog) }, primary = false, modifier = first)
                DialogButton(stringResource(R.string.player_subtitle_delay), { viewModel.onEvent(PlayerEvent.OnShowSubtitleDelayOverlay) }, primary = false)
                DialogButton(stringResource(R.string.player_chapters), { viewModel.onEvent(PlayerEvent.OnShowChaptersPanel) }, primary = false)
                DialogButton(stringResource(R.string.advanced_player_stats_title), { viewModel.onEvent(PlayerEvent.OnTogglePlayerStats) }, primary = uiState.playerStatsHudEnabled)
            }
        }
        if (uiState.showSpeedDialog) {
            // Focus opens on the button of the current speed. If the current speed matches none of
            // PLAYBACK_SPEEDS, no button gets the focus modifier.
            PlayerDialog(stringResource(R.string.player_speed), Modifier.align(Alignment.Center)) { first ->
                PLAYBACK_SPEEDS.forEach { speed ->
                    DialogButton(
                        text = "${speed}×",
                        onClick = {
                            viewModel.onEvent(PlayerEvent.OnSetPlaybackSpeed(speed))
                            viewModel.onEvent(PlayerEvent.OnDismissPanels)
                        },
                        primary = speed == uiState.playbackSpeed,
                        modifier = if (speed == uiState.playbackSpeed) first else Modifier,
                    )
                }
            }
        }
        if (uiState.showChaptersPanel) {
            // The "no chapters" text and the list are not exclusive branches, but an empty list
            // adds no buttons, so only the text appears.
            PlayerDialog(stringResource(R.string.player_chapters), Modifier.align(Alignment.CenterEnd)) { first ->
                if (uiState.chapters.isEmpty()) Text(stringResource(R.string.player_no_chapters), color = Color.Gray)
                // The first chapter's button takes the initial focus. Choosing one seeks to its
                // start and closes the dialog.
                uiState.chapters.forEachIndexed { index, chapter ->
                    DialogButton(
                        text = "${formatTime(chapter.startMs)}  ${chapter.title.orEmpty()}",
                        onClick = {
                            viewModel.onEvent(PlayerEvent.OnSeekTo(chapter.startMs))
                            viewModel.onEvent(PlayerEvent.OnDismissPanels)
                        },
                        primary = false,
                        modifier = if (index == 0) first else Modifier,
                    )
                }
            }
        }
        if (uiState.showSubtitleDelayOverlay) {
            // It is aligned at the bottom and lifts the subtitles under its own key, so lines stay
            // above the card while the delay is being tuned.
            PlayerSubtitleDelayOverlay(
                uiState.subtitleDelayMs, subtitleDelayFocusTarget.value,
                Modifier.align(Alignment.BottomCenter).liftsSubtitles(subtitleLiftTops, SubtitleLiftOverlay.DELAY_CARD),
            )
        }
        if (uiState.showSubtitleTimingDialog) {
            PlayerSubtitleTimingDialog(
                cues = remember { controller.sidecarTimedCues.map { SubtitleSyncCue(it.startTimeUs / 1000, it.endTimeUs / 1000, it.cues.joinToString("\n") { cue -> cue.text ?: "" }) } },
                positionMs = uiState.currentPosition - uiState.subtitleDelayMs,
                onCueSelected = { cue ->
                    // The picked line is the one heard now: the delay moves its start to this moment.
                    viewModel.onEvent(PlayerEvent.OnDismissPanels)
                    viewModel.onEvent(PlayerEvent.OnResetSubtitleDelay((uiState.currentPosition - cue.startTimeMs).toInt()))
                },
                modifier = Modifier.align(Alignment.CenterEnd),
            )
        }

        // Declared last, so it covers the whole player while it is visible. It is hidden whenever
        // there is an error, so the error panel shows through.
        LoadingOverlay(
            visible = uiState.showLoadingOverlay && uiState.error == null,
            backdropUrl = viewModel.controller.backdrop,
            logoUrl = viewModel.controller.logo,
            title = uiState.title.ifBlank { null },
            message = uiState.loadingMessage,
            progress = uiState.loadingProgress,
        )
    }
}

@OptIn(UnstableApi::class)
@Composable
private fun PlayerVideoSurface(viewModel: PlayerViewModel, uiState: PlayerUiState) {
    // AndroidView's factory runs once per view. The update block runs again whenever the player,
    // uiState or cueState it reads changes.
    val player = viewModel.exoPlayer
    val cueState by viewModel.controller.subtitleCueTracker.state.collectAsState()
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context ->
            PlayerView(context).apply {
                // The built-in controller is turned off, because the controls are drawn in Compose
                // above the view.
                useController = false
                // This keeps the last frame on screen while the player is reset, instead of
                // blanking the view.
                setKeepContentOnPlayerReset(true)
                // The subtitle view is bound once, when the view is created, and is not bound
                // again on each update.
                viewModel.controller.bindExoSubtitleView(subtitleView)
            }
        },
        update = { view ->
            if (view.player !== player) view.player = player
            view.resizeMode = when (uiState.aspectMode) {
                AspectMode.FIT -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                AspectMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                AspectMode.ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            }
            view.syncLetterboxMask(!uiState.transparentLetterbox)
            // Text cues are drawn styled over the surface (PlayerStyledSubtitles); bitmap cues here.
            view.subtitleView?.visibility = if (cueState.hasBitmap) View.VISIBLE else View.INVISIBLE
        },
    )
}

/** The mpv engine's surface: built here, mpv is attached to the player on it until it leaves. */
@Composable
private fun PlayerMpvSurface(controller: PlayerRuntimeController) {
    // There is one mpv view per time this composable enters: the factory attaches it and onRelease
    // detaches it when it leaves.
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context -> SysalinMpvSurfaceView(context).also(controller::attachMpvView) },
        onRelease = { controller.detachMpvView() },
    )
}

/** The surface libass's atlas pipeline draws ASS subtitles on, over the video. */
@Composable
private fun PlayerLibassOverlay(controller: PlayerRuntimeController, margins: LibassOverlayMargins) {
    val density = LocalDensity.current
    // The lift in pixels becomes dp bottom padding, so the whole surface, and the ASS lines drawn
    // on it, rise above the bottom overlays.
    AndroidView(
        modifier = Modifier.fillMaxSize().padding(bottom = with(density) { margins.bottom.toDp() }),
        factory = { context ->
            SurfaceView(context).apply {
                // Media-overlay Z order puts this SurfaceView above the video's own surface, and
                // the translucent format lets its transparent pixels show the video below.
                setZOrderMediaOverlay(true)
                holder.setFormat(PixelFormat.TRANSLUCENT)
                holder.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) = Unit
                    // surfaceChanged fires after the surface is created and again on each resize,
                    // so attachAssOverlay can be called several times with new sizes.
                    // surfaceCreated does nothing, because the size is only known here.
                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) =
                        controller.attachAssOverlay(holder.surface, width, height)
                    // Destroying the surface detaches the overlay, so nothing is drawn into a
                    // surface that has been released.
                    override fun surfaceDestroyed(holder: SurfaceHolder) = controller.detachAssOverlay()
                })
            }
        },
    )
}

/** Records this overlay's top edge in [tops] under [key] while it is shown: the subtitles clear it. */
@Composable
private fun Modifier.liftsSubtitles(tops: MutableMap<String, Float>, key: String): Modifier {
    // Keyed on the overlay's key. When the overlay leaves composition its entry is removed, so a
    // hidden overlay no longer lifts the subtitles.
    DisposableEffect(key) { onDispose { tops.remove(key) } }
    // The top is rewritten on every layout placement, in pixels from the root's top. A smaller
    // number means the overlay reaches higher up the screen.
    return onGloballyPositioned { tops[key] = it.boundsInRoot().top }
}

/**
 * These are the speeds offered in the speed dialog. The one equal to uiState.playbackSpeed is
 * drawn as primary and takes the focus.
 */
private val PLAYBACK_SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

/**
 * These are the OK keys a remote or a keyboard can send: the D-pad centre, Enter and the numpad's
 * Enter.
 */
private val confirmKeys = setOf(Key.DirectionCenter, Key.Enter, Key.NumPadEnter)

private fun formatTime(ms: Long): String {
    // Milliseconds are truncated to whole seconds, and a negative value is clamped to 0.
    val total = (ms / 1000).coerceAtLeast(0)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    // Hours show only when there are any. Example: 3725000 ms gives 1:02:05, and 65000 ms gives
    // 1:05.
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

@Composable
private fun PlayerControlsBar(
    viewModel: PlayerViewModel,
    uiState: PlayerUiState,
    progressBarFocusRequester: FocusRequester,
    subtitleLiftTops: MutableMap<String, Float>,
    onTitleRight: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    val badges = rememberPlayerBadges(viewModel, uiState)
    // Over HDR video the controls dim with the HDR subtitles when the subtitle settings ask so.
    val style = uiState.subtitleStyle
    // Dimming needs HDR styling on, dimming of the controls on, and at least one HDR format
    // reported by the media info. Otherwise the brightness factor stays 1.
    val hdr = style.hdrStyleEnabled && style.hdrDimPlayerControls && viewModel.playerMediaInfo().hdr.isNotEmpty()
    Column(
        modifier = modifier
            .playerControlsBrightness(if (hdr) style.hdrBrightness / 100f else 1f)
            .fillMaxWidth()
            .background(Color(0xCC000000))
            .padding(horizontal = 48.dp, vertical = 24.dp)
            .testTag("player_controls"),
    ) {
        // The title reports its right edge in root pixels on each layout. The styled subtitles use
        // it to place a line beside the title.
        Text(uiState.title, color = Color.White, fontSize = 22.sp, modifier = Modifier.onGloballyPositioned { onTitleRight(it.boundsInRoot().right) })
        uiState.currentStreamName?.let { Text(it, color = Color(0xFFBBBBBB), fontSize = 14.sp) }
        PlayerBadges(badges = badges, modifier = Modifier.padding(vertical = 6.dp))
        // With no known duration the bar shows empty. Otherwise the fraction is clamped, so a
        // position past the end shows a full bar instead of overflowing.
        val fraction = if (uiState.duration > 0L) (uiState.currentPosition.toFloat() / uiState.duration).coerceIn(0f, 1f) else 0f
        LinearProgressIndicator(
            progress = { fraction },
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).focusRequester(progressBarFocusRequester).focusable()
                .liftsSubtitles(subtitleLiftTops, SubtitleLiftOverlay.PROGRESS_BAR),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("${formatTime(uiState.currentPosition)} / ${formatTime(uiState.duration)}", color = Color.White)
            Spacer(Modifier.width(24.dp))
            // The label follows isPlaying, while the click always sends the same toggle event.
            PlayerTextButton(if (uiState.isPlaying) stringResource(R.string.player_pause) else stringResource(R.string.player_play)) { viewModel.onEvent(PlayerEvent.OnPlayPause) }
            PlayerTextButton(stringResource(R.string.player_sources)) { viewModel.onEvent(PlayerEvent.OnShowSourcesPanel) }
            PlayerTextButton(stringResource(R.string.settings_section_audio)) { viewModel.onEvent(PlayerEvent.OnShowAudioOverlay) }
            PlayerTextButton(stringResource(R.string.settings_section_subtitles)) { viewModel.onEvent(PlayerEvent.OnShowSubtitleOverlay) }
            // The party panel opens through a direct controller call, not through a PlayerEvent
            // like the other buttons.
            PlayerTextButton(stringResource(R.string.party_title)) { viewModel.controller.showPartyPanel() }
            // The Episodes button exists only while the state holds episodes.
            if (uiState.episodes.isNotEmpty()) PlayerTextButton(stringResource(R.string.player_episodes)) { viewModel.onEvent(PlayerEvent.OnShowEpisodesPanel) }
        }
    }
}

@Composable
private fun PlayerTextButton(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The background and clickable come before the padding, so the whole padded area is tinted and
    // can be clicked.
    Text(
        text = label,
        color = Color.White,
        modifier = modifier
            .background(Color(0x33FFFFFF))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )
}

@Composable
private fun PlayerErrorPanel(
    message: String,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    onReport: (() -> Unit)?,
    reported: Boolean,
    onSwitchToMpv: (() -> Unit)? = null,
) {
    // Near-opaque black covers the screen, with the message and its buttons centred on it.
    Box(Modifier.fillMaxSize().background(Color(0xE6000000)), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(message, color = Color.White, fontSize = 18.sp, modifier = Modifier.testTag("player_error"))
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                PlayerTextButton(stringResource(R.string.action_retry), onClick = onRetry)
                // The mpv button shows only when the caller passes a non-null action.
                onSwitchToMpv?.let { PlayerTextButton(stringResource(R.string.player_switch_to_mpv), onClick = it) }
                PlayerTextButton(stringResource(R.string.action_back), onClick = onBack)
                // After a report is sent, the button's label changes and a click does nothing, so
                // a report is sent once.
                onReport?.let { PlayerTextButton(if (reported) stringResource(R.string.player_report_sent) else stringResource(R.string.player_report_issue), onClick = { if (!reported) it() }) }
            }
        }
    }
}

@Composable
private fun PlayerSourcesPanel(
    uiState: PlayerUiState,
    onStreamSelected: (Stream) -> Unit,
    onAddonSelected: (String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null filter means All. Otherwise only streams whose addon name matches the chosen filter
    // are kept.
    val streams = uiState.sourceAllStreams.filter { stream ->
        uiState.sourceSelectedAddonFilter == null || stream.addonName == uiState.sourceSelectedAddonFilter
    }
    // The index is part of each key, so two streams with the same addon and URL still get distinct
    // LazyColumn keys. Duplicate keys would make the list throw.
    val streamKeys = remember(streams) { streams.mapIndexed { index, stream -> "${stream.addonName}|${stream.streamUrl}|$index" } }
    val streamsFocusRequester = remember { FocusRequester() }
    // There is one requester per key, rebuilt whenever the filtered list's keys change.
    val streamFocusRequesters = remember(streamKeys) { streamKeys.associateWith { FocusRequester() } }
    // The addon names come from every stream, not the filtered list, so all the chips stay while a
    // filter is applied. distinct keeps them in first-seen order.
    val orderedAddonNames = remember(uiState.sourceAllStreams) { uiState.sourceAllStreams.map { it.addonName }.distinct() }
    // One requester per chip: index 0 is All, and addon i sits at index i + 1.
    val chipFocusRequesters = remember(orderedAddonNames) { List(orderedAddonNames.size + 1) { FocusRequester() } }
    val scope = rememberCoroutineScope()
    val chipListState = rememberLazyListState()
    val firstCardHasFocus = remember { mutableStateOf(false) }
    val focusedStreamKey = remember { mutableStateOf<String?>(null) }
    val userMovedFromFirstResult = remember { mutableStateOf(false) }
    val focusJob = remember { mutableStateOf<Job?>(null) }
    // The item builder gets all the shared focus states, so a card can move focus to the chips or
    // record which stream is focused.
    val itemContent = StreamSourcesItemContent(
        items = streams,
        streamsFocusRequester = streamsFocusRequester,
        streamFocusRequesters = streamFocusRequesters,
        streamKeys = streamKeys,
        currentStreamIndex = streams.indexOfFirst { it.streamUrl == uiState.currentStreamUrl },
        uiState = uiState,
        onStreamSelected = onStreamSelected,
        firstCardHasFocusState = firstCardHasFocus,
        chipFocusRequesters = chipFocusRequesters,
        orderedAddonNames = orderedAddonNames,
        scope = scope,
        chipListState = chipListState,
        focusedStreamKeyState = focusedStreamKey,
        userMovedFromFirstResultState = userMovedFromFirstResult,
        focusJobState = focusJob,
    )
    // Keyed on a Boolean, so the list takes focus when it first becomes non-empty, and again only
    // if it empties and fills once more.
    LaunchedEffect(streams.isNotEmpty()) {
        if (streams.isNotEmpty()) runCatching { streamsFocusRequester.requestFocus() }
    }
    Column(
        modifier = modifier
            .fillMaxHeight()
            .width(520.dp)
            .background(Color(0xF0101010))
            .padding(24.dp)
            .testTag("player_sources_panel"),
    ) {
        Text(stringResource(R.string.player_sources), color = Color.White, fontSize = 20.sp)
        // All, then one chip per addon (the requesters the first card's Left jumps to).
        AddonFilterChips(
            addons = orderedAddonNames,
            selectedAddon = uiState.sourceSelectedAddonFilter,
            isStillFetching = uiState.isLoadingSourceStreams,
            onAddonSelected = onAddonSelected,
            externalFocusRequesters = chipFocusRequesters,
            chipListState = chipListState,
        )
        // The loading text shows only while fetching and before any stream has arrived. Streams
        // already loaded replace it.
        if (uiState.isLoadingSourceStreams && streams.isEmpty()) Text(stringResource(R.string.walled_garden_loading), color = Color.Gray)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The stable keys let the list keep each card's state and focus when streams are added
            // or the filter changes.
            items(count = streams.size, key = { streamKeys[it] }) { index -> itemContent(this, index) }
        }
    }
}

@Composable
private fun PlayerTrackPanel(
    title: String,
    tracks: List<TrackInfo>,
    onSelected: (TrackInfo) -> Unit,
    audioDelayMs: Int,
    onAdjustAudioDelay: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val initialFocusRequester = remember { FocusRequester() }
    val rightFocusRequester = remember { FocusRequester() }
    // This is the TrackInfo.index of the selected track, or -1 when none is selected.
    val selectedIndex = tracks.firstOrNull { it.isSelected }?.index ?: -1
    // Right from a track row goes to rightFocusRequester, which sits on the delay's minus button.
    val itemContent = AudioTrackItemContent(
        items = tracks,
        selectedIndex = selectedIndex,
        onTrackFocused = {},
        onTrackSelected = onSelected,
        rightFocusRequester = rightFocusRequester,
        tracks = tracks,
        initialFocusRequester = initialFocusRequester,
    )
    // Focus is requested after frames so the lazy rows exist before the first track's requester is
    // used. Without tracks nothing takes focus.
    LaunchedEffect(tracks.isNotEmpty()) { if (tracks.isNotEmpty()) initialFocusRequester.requestFocusAfterFrames() }
    Row(
        modifier = modifier.fillMaxHeight().background(Color(0xF0101010)).padding(24.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        Column(Modifier.width(372.dp)) {
            Text(title, color = Color.White, fontSize = 20.sp)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(count = tracks.size) { index -> itemContent(index) }
            }
        }
        // Right of the tracks: the audio delay (kept per output device when Settings asks so).
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.player_audio_delay), color = Color.White, fontSize = 20.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                PlayerTextButton("−", Modifier.focusRequester(rightFocusRequester)) { onAdjustAudioDelay(-AUDIO_DELAY_STEP_MS) }
                // The sign is always shown, for example +50 ms, -100 ms or +0 ms.
                Text("%+d ms".format(audioDelayMs), color = Color.White, modifier = Modifier.testTag("player_audio_delay"))
                PlayerTextButton("+") { onAdjustAudioDelay(AUDIO_DELAY_STEP_MS) }
            }
        }
    }
}

/**
 * Each press of minus or plus moves the audio delay by this many milliseconds.
 */
private const val AUDIO_DELAY_STEP_MS = 50

/**
 * The subtitle overlay's rails: the languages (Off first), the chosen language's subtitles, and
 * the style of the chosen one. Left/Right move between the rails; it opens on the playing subtitle.
 */
@Composable
private fun PlayerSubtitlePanel(
    uiState: PlayerUiState,
    libassActive: Boolean,
    onEvent: (PlayerEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Internal tracks come first, then addon subtitles. The id prefixes keep the two kinds apart,
    // and a track with no language falls under "und". An internal track counts as chosen only
    // while no addon subtitle is.
    val options = uiState.subtitleTracks.map { track ->
        SubtitleOptionRailItem(
            id = "internal:${track.index}", languageKey = track.language ?: "und", label = track.name, kind = SubtitleOptionKind.INTERNAL,
            internalTrackIndex = track.index, detail = track.codec, isSelected = track.isSelected && uiState.selectedAddonSubtitle == null,
        )
    } + uiState.addonSubtitles.map { subtitle ->
        SubtitleOptionRailItem(
            id = "addon:${subtitle.url}", languageKey = subtitle.lang, label = subtitle.addonName, kind = SubtitleOptionKind.ADDON,
            addonSubtitle = subtitle, isSelected = uiState.selectedAddonSubtitle?.url == subtitle.url,
        )
    }
    // Off comes first. Then there is one entry per language, in first-appearance order (groupBy
    // keeps that order), with its option count. A key with no known name shows as the key itself.
    val languageItems = listOf(SubtitleLanguageRailItem(SUBTITLES_OFF, stringResource(R.string.subtitle_style_off))) +
        options.groupBy { it.languageKey }.map { (key, group) -> SubtitleLanguageRailItem(key, languageCodeToName(key) ?: key, group.size) }
    val selectedOption = options.firstOrNull { it.isSelected }
    // libass draws an ASS subtitle in the file's own style: the style rail has nothing to edit then.
    val styleDisabled = libassActive && (selectedOption?.detail == MimeTypes.TEXT_SSA ||
        selectedOption?.addonSubtitle?.url?.substringBefore('?')?.endsWith(".ass", ignoreCase = true) == true)
    // Remembered once, so the panel's opening language and option come from the subtitle chosen
    // when it opened. Later choices do not move them.
    val initialOption = remember { selectedOption }
    val initialLanguageKey = initialOption?.languageKey ?: SUBTITLES_OFF
    // This key follows the focused language, not the chosen one, and it decides which options the
    // middle rail lists.
    val selectedLanguageKey = remember { mutableStateOf<String?>(initialLanguageKey) }
    val lastFocusedLanguageKey = remember { mutableStateOf<String?>(null) }
    val optionEntryLanguageKey = remember { mutableStateOf<String?>(null) }
    val pendingOptionFocusId = remember { mutableStateOf<String?>(null) }
    val pendingOptionFocusLanguageKey = remember { mutableStateOf<String?>(null) }
    // This records which rail holds focus. The focus callbacks set it, and so does the language
    // effect below.
    val activeRail = remember { mutableStateOf(OverlayFocusRail.LANGUAGE) }
    val activeOptionFocusId = remember { mutableStateOf<String?>(null) }
    val optionFocusToken = remember { mutableStateOf(0) }
    val pendingLanguageFocusKey = remember { mutableStateOf<String?>(null) }
    val languageFocusToken = remember { mutableStateOf(0) }
    val selectedOptionId = remember { mutableStateOf(initialOption?.id) }
    val styleEntryOptionId = remember { mutableStateOf<String?>(null) }
    val revealStyleRail = remember { mutableStateOf(false) }
    // These states, together with the tokens, are shared between the Move...Action objects and the
    // effects below. A pending key names a focus target.
    val optionFocusMemory = remember { mutableStateOf(emptyMap<String, String>()) }
    val pendingStyleFocusKey = remember { mutableStateOf<String?>(null) }
    val activeStyleFocusKey = remember { mutableStateOf<String?>(null) }
    val styleFocusToken = remember { mutableStateOf(0) }
    // Rebuilt whenever the language list changes, so each new language entry gets a requester.
    val languageRequesters = remember(languageItems) { languageItems.associate { it.key to FocusRequester() } }
    // Keyed on the list of option ids, so new addon subtitles get requesters, and ones that are
    // gone drop theirs.
    val optionRequesters = remember(options.map { it.id }) { options.associate { it.id to FocusRequester() } }
    // Only the two font-size buttons get requesters. They are the style rail's possible focus
    // targets.
    val styleRequesters = remember { listOf(StyleFocusKey.FontDecrease, StyleFocusKey.FontIncrease).associateWith { FocusRequester() } }
    val languageListState = rememberLazyListState()
    val styleListState = rememberLazyListState()
    // Moving focus over languages changes this list at once. For Off it is empty, so the options
    // rail is not shown.
    val railOptions = options.filter { it.languageKey == selectedLanguageKey.value }

    // All four actions are built again on each composition, so each one uses the current options
    // and the current selected id.
    val moveToLanguages = MoveFocusToLanguageRailAction(optionEntryLanguageKey, languageItems, pendingLanguageFocusKey, languageFocusToken)
    val moveToOptions = MoveFocusToOptionRailAction(
        selectedOptionId.value.orEmpty(), lastFocusedLanguageKey, selectedLanguageKey, optionEntryLanguageKey, options,
        pendingOptionFocusId, pendingOptionFocusLanguageKey, activeRail, activeOptionFocusId, optionFocusToken,
    )
    val moveToStyle = MoveFocusToStyleRailAction(
        styleDisabled, options, StyleFocusKey.FontDecrease, optionFocusMemory, selectedLanguageKey, selectedOptionId,
        styleEntryOptionId, revealStyleRail, uiState.subtitleStyle, false, styleRequesters, pendingStyleFocusKey, activeRail,
        activeStyleFocusKey, styleFocusToken,
    )
    val moveBackToOptions = MoveFocusBackToOptionRailAction(
        selectedOptionId.value.orEmpty(), styleEntryOptionId, options, selectedLanguageKey, pendingOptionFocusId,
        pendingOptionFocusLanguageKey, activeRail, activeOptionFocusId, optionFocusToken,
    )
    val languageContent = LanguageRailItemContent(
        items = languageItems,
        selectedLanguageKey = selectedOption?.languageKey ?: SUBTITLES_OFF,
        onLanguageSelected = { key ->
            if (key == SUBTITLES_OFF) {
                selectedOptionId.value = null
                onEvent(PlayerEvent.OnSelectInternalSubtitle(null))
                onEvent(PlayerEvent.OnSelectAddonSubtitle(null))
            } else {
                moveToOptions()
            }
        },
        itemFocusRequesters = languageRequesters,
        onMoveRight = moveToOptions,
        onLanguageFocused = { key ->
            lastFocusedLanguageKey.value = key
            selectedLanguageKey.value = key
            activeRail.value = OverlayFocusRail.LANGUAGE
        },
    )
    val optionContent = OptionRailItemContent(
        items = railOptions,
        itemFocusRequesters = optionRequesters,
        onMoveLeft = moveToLanguages,
        onMoveRight = moveToStyle,
        onOptionFocused = { id ->
            activeRail.value = OverlayFocusRail.OPTION
            activeOptionFocusId.value = id
        },
        onInternalTrackSelected = { id, index ->
            selectedOptionId.value = id
            uiState.subtitleTracks.firstOrNull { it.index == index }?.let { onEvent(PlayerEvent.OnSelectInternalSubtitle(it)) }
        },
        onAddonSubtitleSelected = { id, subtitle ->
            selectedOptionId.value = id
            onEvent(PlayerEvent.OnSelectAddonSubtitle(subtitle))
        },
        onOptionLongPressed = {},
    )
    // These helpers take the opening language and option computed above, along with the shared
    // states, and are called on every composition of the panel.
    subtitleOverlayOpenFocus(
        true, initialLanguageKey, initialOption?.id, options, selectedLanguageKey, pendingOptionFocusId, pendingOptionFocusLanguageKey,
        activeRail, activeOptionFocusId, optionFocusToken, languageItems, pendingLanguageFocusKey, languageFocusToken,
    )
    scrollToSelectedLanguage(true, languageItems, languageListState, initialLanguageKey)
    revealStyleRailIfOptionSelected(true, selectedOptionId, revealStyleRail)
    requestStyleFocus(
        true, revealStyleRail.value, styleDisabled, styleRequesters, false, styleFocusToken, pendingStyleFocusKey, styleListState,
        activeRail, activeStyleFocusKey,
    )
    // A rail move names its target and bumps a token; the target takes focus once laid out.
    LaunchedEffect(languageFocusToken.value) {
        // With no pending target, for example on the effect's first run, nothing moves.
        val key = pendingLanguageFocusKey.value ?: return@LaunchedEffect
        // The list is scrolled first, so the target row is composed and its requester attached
        // before focus is requested.
        languageListState.scrollItemIntoView(languageItems.indexOfFirst { it.key == key })
        languageRequesters[key]?.requestFocusAfterFrames()
        activeRail.value = OverlayFocusRail.LANGUAGE
        // The pending target is cleared after use, so a later restart of the effect does not move
        // focus again.
        pendingLanguageFocusKey.value = null
    }
    LaunchedEffect(optionFocusToken.value) {
        // Same as the language rail, but without a scroll, because the options list has no state
        // handle here.
        val id = pendingOptionFocusId.value ?: return@LaunchedEffect
        optionRequesters[id]?.requestFocusAfterFrames()
        pendingOptionFocusId.value = null
    }
    Row(
        modifier = modifier.fillMaxHeight().background(Color(0xF0101010)).padding(24.dp).testTag("player_subtitle_panel"),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Column(Modifier.width(220.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.settings_section_subtitles), color = Color.White, fontSize = 20.sp)
            LazyColumn(state = languageListState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(count = languageItems.size) { index -> languageContent(this, index) }
            }
        }
        // The options rail is left out when the focused language has no options, for example Off.
        if (railOptions.isNotEmpty()) {
            Column(Modifier.width(280.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(count = railOptions.size) { index -> optionContent(this, index) }
                }
                // This chip shows only while an addon subtitle is chosen, keyed by its URL.
                uiState.selectedAddonSubtitle?.let { AutoSyncedChip(it.url, true) }
            }
        }
        // The style rail needs to be revealed and must not be disabled by libass drawing an ASS
        // subtitle.
        if (revealStyleRail.value && !styleDisabled) {
            val onStyleFocused: (String) -> Unit = { key ->
                activeRail.value = OverlayFocusRail.STYLE
                activeStyleFocusKey.value = key
            }
            LazyColumn(state = styleListState, modifier = Modifier.width(420.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item { SubtitleFontStyleCard(uiState.subtitleStyle, styleRequesters, moveBackToOptions, onStyleFocused, onEvent) }
                item { SubtitleBackgroundStyleCard(uiState.subtitleStyle, styleRequesters, moveBackToOptions, onStyleFocused, onEvent) }
                item { SubtitleShadowStyleCard(uiState.subtitleStyle, styleRequesters, moveBackToOptions, onStyleFocused, onEvent) }
            }
        }
    }
}

/**
 * The key for the Off row. It is compared with language keys, so it must never equal a real
 * language code.
 */
private const val SUBTITLES_OFF = "__off__"

/** The series' episodes: season pills over the chosen season's episodes; OK on one plays it. */
@Composable
private fun PlayerEpisodesPanel(
    uiState: PlayerUiState,
    isEpisodeWatched: (Video) -> Boolean,
    onSeasonSelected: (Int) -> Unit,
    onEpisodeSelected: (Video) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Episodes without a season are left out of the tabs. The seasons are de-duplicated and sorted
    // in ascending order.
    val seasons = remember(uiState.episodes) { uiState.episodes.mapNotNull { it.season }.distinct().sorted() }
    // These are the episodes whose season equals the selected season, in the order the state holds
    // them.
    val episodes = uiState.episodes.filter { it.season == uiState.episodesSelectedSeason }
    val seasonTabFocusRequester = remember { FocusRequester() }
    val itemContent = EpisodesListItem(
        items = episodes,
        uiState = uiState,
        lastOpenedEpisodeIndex = -1,
        currentEpisodeIndex = episodes.indexOfFirst { it.episode == uiState.currentEpisode },
        isEpisodeWatched = isEpisodeWatched,
        episodesFocusRequester = remember { FocusRequester() },
        sortedSeasons = seasons,
        onSeasonSelected = onSeasonSelected,
        onEpisodeSelected = onEpisodeSelected,
        seasonTabFocusRequester = seasonTabFocusRequester,
        detailsEpisode = remember { mutableStateOf<Video?>(null) },
    )
    // Shared by all season tabs and passed to each one as pendingSeasonDelegate.
    val pendingSeason = remember { mutableStateOf<Int?>(null) }
    Column(
        modifier = modifier.fillMaxHeight().width(520.dp).background(Color(0xF0101010)).padding(24.dp)
            .testTag("player_episodes_panel"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.player_episodes), color = Color.White, fontSize = 20.sp)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(count = seasons.size) { index ->
                SeasonTabItem(
                    season = seasons[index],
                    index = index,
                    selectedSeason = uiState.episodesSelectedSeason,
                    focusEntryIndex = seasons.indexOf(uiState.episodesSelectedSeason).coerceAtLeast(0),
                    selectedTabFocusRequester = seasonTabFocusRequester,
                    onSeasonSelected = onSeasonSelected,
                    pendingSeasonDelegate = pendingSeason,
                )
            }
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(count = episodes.size) { index -> itemContent(this, index) }
        }
    }
}

/**
 * The stream list of an episode picked in the Episodes panel (or the next one) that has no stream
 * of the playing release: the refresh, All and addon chips over its streams; Left/Right on the list
 * move the addon filter, Left from the first card goes to the chips; OK plays the stream.
 */
@Composable
private fun PlayerEpisodeStreamsView(
    uiState: PlayerUiState,
    video: Video,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onAddonFilterSelected: (String?) -> Unit,
    onStreamSelected: (Stream) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same filtering as the sources panel, but over the episode's streams and the episode's
    // own addon filter.
    val streams = uiState.episodeAllStreams.filter { stream ->
        uiState.episodeSelectedAddonFilter == null || stream.addonName == uiState.episodeSelectedAddonFilter
    }
    val streamKeys = remember(streams) { streams.mapIndexed { index, stream -> "${stream.addonName}|${stream.streamUrl}|$index" } }
    val streamFocusRequesters = remember(streamKeys) { streamKeys.associateWith { FocusRequester() } }
    val orderedAddonNames = remember(uiState.episodeAllStreams) { uiState.episodeAllStreams.map { it.addonName }.distinct() }
    // The refresh chip, All, then one chip per addon.
    val chipFocusRequesters = remember(orderedAddonNames) { List(orderedAddonNames.size + 2) { FocusRequester() } }
    // Addon i's chip requester is chipFocusRequesters[i + 2]. Example: the second addon (i = 1)
    // uses index 3.
    val addonFocusRequesters = remember(chipFocusRequesters) { orderedAddonNames.withIndex().associate { (i, name) -> name to chipFocusRequesters[i + 2] } }
    val scope = rememberCoroutineScope()
    val chipListState = rememberLazyListState()
    val firstCardHasFocus = remember { mutableStateOf(false) }
    val focusedStreamKey = remember { mutableStateOf<String?>(null) }
    val userMovedFromFirstResult = remember { mutableStateOf(false) }
    val focusJob = remember { mutableStateOf<Job?>(null) }
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // This handler is attached with onKeyEvent on the list, so it sees a key only after the
    // focused card has passed on it.
    val listKeys = EpisodeStreamsViewKeyHandler(
        remember { AtomicLong(0L) }, orderedAddonNames, uiState, isRtl, userMovedFromFirstResult, chipFocusRequesters,
        addonFocusRequesters, scope, onAddonFilterSelected, focusJob, chipListState,
    )
    // This handler is attached with onPreviewKeyEvent on the header, so it sees the header's keys
    // before the header does.
    val headerKeys = EpisodeStreamsViewChipKey(uiState, orderedAddonNames, chipFocusRequesters, scope, userMovedFromFirstResult, focusJob, chipListState)
    val headerFocusRequester = remember { FocusRequester() }
    // Focus goes to the first stream card, or to the header when there are no streams. It moves
    // again when the video changes or the list goes from empty to filled.
    LaunchedEffect(video.id, streamKeys.isNotEmpty()) {
        val first = streamKeys.firstOrNull()?.let { streamFocusRequesters[it] }
        (first ?: headerFocusRequester).requestFocusAfterFrames()
    }
    Column(
        modifier = modifier.fillMaxHeight().width(520.dp).background(Color(0xF0101010)).padding(24.dp)
            .testTag("player_episode_streams"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A missing season or episode number shows as 0, for example S0E3. The click goes back to
        // the episode list.
        PlayerTextButton(
            "‹ S${video.season ?: 0}E${video.episode ?: 0} · ${video.title}",
            Modifier.focusRequester(headerFocusRequester).onPreviewKeyEvent(headerKeys),
            onClick = onBack,
        )
        AddonFilterChips(
            addons = orderedAddonNames,
            selectedAddon = uiState.episodeSelectedAddonFilter,
            isStillFetching = uiState.isLoadingEpisodeStreams,
            onRefresh = onRefresh,
            onAddonSelected = onAddonFilterSelected,
            externalFocusRequesters = chipFocusRequesters,
            chipListState = chipListState,
        )
        // With no streams, the text shows loading while fetching, and "no streams" once fetching
        // is done.
        if (streams.isEmpty()) Text(if (uiState.isLoadingEpisodeStreams) stringResource(R.string.walled_garden_loading) else stringResource(R.string.player_no_streams), color = Color.Gray)
        LazyColumn(modifier = Modifier.onKeyEvent(listKeys), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(count = streams.size, key = { streamKeys[it] }) { index ->
                EpisodeStreamsItemContent(
                    index = index, items = streams, streamFocusRequesters = streamFocusRequesters, streamKeys = streamKeys,
                    uiState = uiState, onStreamSelected = onStreamSelected, firstCardHasFocus = firstCardHasFocus,
                    chipFocusRequesters = chipFocusRequesters, orderedAddonNames = orderedAddonNames, scope = scope,
                    chipListState = chipListState, focusedStreamKey = focusedStreamKey,
                    userMovedFromFirstResult = userMovedFromFirstResult, focusJob = focusJob,
                )
            }
        }
    }
}

/** What to watch next, past the movie's post-play threshold: its related titles; OK opens one. */
@Composable
private fun PlayerPostPlayRecommendations(titles: List<MetaPreview>, onOpen: (MetaPreview) -> Unit, modifier: Modifier) {
    // The first title takes focus a few frames after the offer appears.
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocusAfterFrames() }
    Column(
        modifier = modifier.fillMaxWidth().background(Color(0xE6000000)).padding(horizontal = 48.dp, vertical = 24.dp)
            .testTag("player_post_play"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.player_more_like_this), color = Color.White, fontSize = 20.sp)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(count = titles.size) { index ->
                val title = titles[index]
                PlayerTextButton(
                    listOfNotNull(title.name, title.releaseInfo).joinToString(" · "),
                    if (index == 0) Modifier.focusRequester(focusRequester) else Modifier,
                ) { onOpen(title) }
            }
        }
    }
}

/** A side dialog of buttons; the modifier handed to [content] takes the initial focus. */
@Composable
private fun PlayerDialog(title: String, modifier: Modifier, content: @Composable (Modifier) -> Unit) {
    // The requester is attached to whatever child content puts the passed modifier on. The request
    // runs once, after frames, when the dialog appears.
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocusAfterFrames() }
    Column(
        modifier = modifier.width(420.dp).background(Color(0xF0101010)).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, color = Color.White, fontSize = 20.sp)
        content(Modifier.focusRequester(focusRequester))
    }
}

/** The playing stream: its name, source and media facts (INFO). */
@Composable
private fun PlayerStreamInfo(uiState: PlayerUiState, info: PlayerMediaInfo, modifier: Modifier) {
    // listOfNotNull drops missing lines, and ifBlank turns an empty joined group into null, so it
    // is dropped too. Example: codec "hevc" with width 3840 and 6 channels gives a line starting
    // "hevc 3840x" and a line "6ch".
    val lines = listOfNotNull(
        uiState.currentStreamName,
        uiState.lastActiveAddonName,
        listOfNotNull(info.videoCodec, info.videoWidth?.let { "${it}x${info.videoHeight}" }).joinToString(" ").ifBlank { null },
        info.hdr.joinToString(" ").ifBlank { null },
        listOfNotNull(info.audioCodec, info.audioChannels?.let { "${it}ch" }).joinToString(" ").ifBlank { null },
        "${formatTime(uiState.currentPosition)} / ${formatTime(uiState.duration)} · ${uiState.playbackSpeed}×",
    )
    Column(modifier.background(Color(0xCC000000)).padding(16.dp).testTag("player_stream_info")) {
        Text(uiState.title, color = Color.White, fontSize = 20.sp)
        lines.forEach { Text(it, color = Color(0xFFBBBBBB), fontSize = 14.sp) }
    }
}

/** The subtitle delay: the slider (Left/Right), Reset and Sync line; the key handler moves between them. */
@Composable
private fun PlayerSubtitleDelayOverlay(delayMs: Int, target: SubtitleDelayFocusTarget, modifier: Modifier) {
    // A part drawn as focused is inverted to black text on white. The others are white on a faint
    // tint.
    @Composable
    fun part(label: String, focused: Boolean) = Text(
        text = label,
        color = if (focused) Color.Black else Color.White,
        modifier = Modifier.background(if (focused) Color.White else Color(0x33FFFFFF)).padding(horizontal = 14.dp, vertical = 8.dp),
    )
    OverlaySectionCard(stringResource(R.string.player_subtitle_delay), modifier.width(520.dp).padding(bottom = 48.dp).testTag("player_subtitle_delay")) {
        // The delay is shown in seconds with one decimal and a sign, for example 1500 ms as +1.5 s
        // and -2000 ms as -2.0 s.
        part("◀  %+.1f s  ▶".format(delayMs / 1000f), target == SubtitleDelayFocusTarget.SLIDER)
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            part(stringResource(R.string.player_reset), target == SubtitleDelayFocusTarget.RESET)
            part(stringResource(R.string.player_sync_line), target == SubtitleDelayFocusTarget.SYNC_LINE)
        }
    }
}

/** The sync-line cue picker: the line heard now is picked, the one nearest the position focused. */
@Composable
private fun PlayerSubtitleTimingDialog(
    cues: List<SubtitleSyncCue>,
    positionMs: Long,
    onCueSelected: (SubtitleSyncCue) -> Unit,
    modifier: Modifier,
) {
    // This is the index of the cue whose start is nearest the position, or -1 when there are no
    // cues. Ties go to the earlier cue. Example: starts at 10000 and 14000 with the position at
    // 12500 give differences of 2500 and 1500, so index 1.
    val nearest = remember(cues) { cues.indices.minByOrNull { kotlin.math.abs(cues[it].startTimeMs - positionMs) } ?: -1 }
    val focusRequester = remember { FocusRequester() }
    val itemContent = CueSelectionItemContent(cues, nearest, focusRequester, onCueSelected)
    // The list opens scrolled to the nearest cue, so that row is composed when focus is requested.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = nearest.coerceAtLeast(0))
    // Focus is requested only when a cue exists. With no cues, the "no lines" text shows and
    // nothing takes focus.
    LaunchedEffect(nearest) { if (nearest >= 0) focusRequester.requestFocusAfterFrames() }
    Column(
        modifier = modifier.fillMaxHeight().width(520.dp).background(Color(0xF0101010)).padding(24.dp)
            .testTag("player_subtitle_timing"),
    ) {
        Text(stringResource(R.string.player_sync_line), color = Color.White, fontSize = 20.sp)
        if (cues.isEmpty()) Text(stringResource(R.string.player_no_subtitle_lines), color = Color.Gray)
        LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(count = cues.size) { index -> itemContent(this, index) }
        }
    }
}
