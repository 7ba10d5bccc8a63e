/*
 * Adds watch-party behaviour to the player runtime controller: it decides whether the loaded
 * content can join a party, publishes local media and playback to the party, and keeps local
 * playback aligned with the shared playback state. bindParty starts two collectors. One runs
 * runPartySync while a party id is present, and collectLatest cancels that loop when the id
 * changes. The other reacts to media-change events. Each tick, runPartySync reports this member's
 * status, shares the stream when hosting, and then does one of three things: leaves a member
 * behind, applies a new host sample with an exact seek, or applies a periodic seek or rate-nudge
 * correction. The functions share state through the controller's fields and uiState (partyBehind,
 * partyBehindMs, partyRateNudge, partyPreviousKey).
 */
package com.sysalin.tv.ui.screens.player

import androidx.media3.exoplayer.SeekParameters
import com.sysalin.tv.R
import com.sysalin.tv.core.party.OwnSeek
import com.sysalin.tv.core.party.PartyCorrection
import com.sysalin.tv.core.party.PartyEvent
import com.sysalin.tv.core.party.PartyMedia
import com.sysalin.tv.core.party.PartyMemberStatus
import com.sysalin.tv.core.party.PartyPlayback
import com.sysalin.tv.core.party.PartySource
import com.sysalin.tv.core.party.PartyStream
import com.sysalin.tv.core.party.PartySync
import com.sysalin.tv.core.party.isShareableStreamUrl
import com.sysalin.tv.core.party.partyMediaKey
import com.sysalin.tv.ui.screens.party.messageRes
import kotlin.math.abs
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Polling period of the sync loop. The timers below are measured across ticks, so
 * BUFFERING_REPORT_DELAY needs about four consecutive stalled ticks before Buffering is reported.
 */
private val PARTY_TICK = 250.milliseconds
private val BUFFERING_REPORT_DELAY = 1.seconds
private val OUTSIDE_TOGGLE_DELAY = 1200.milliseconds
private val SEEK_SETTLE = 2500.milliseconds
private val CORRECTION_INTERVAL = 500.milliseconds
/**
 * Upper bound of the seek compensation lead; a measured lead of this size or more is not used to
 * adjust it.
 */
private const val MAX_SEEK_LEAD_MS = 3_000L
/**
 * The displayed behind gap is only refreshed when it moves by at least this much, so the UI does
 * not change on every tick.
 */
private const val BEHIND_DISPLAY_STEP_MS = 1_000L
/**
 * Maximum number of description characters sent as the party synopsis.
 */
private const val DESCRIPTION_LIMIT = 600

/**
 * Null type or id becomes an empty string. Comparing this key with the party media key decides
 * whether this player shows the party's media.
 */
internal val PlayerRuntimeController.partyKey: String
    get() = partyMediaKey(contentType.orEmpty(), contentId.orEmpty(), currentSeason, currentEpisode)

/**
 * Cloud content is excluded; the comparison ignores case.
 */
internal val PlayerRuntimeController.canUseParty: Boolean
    get() = !contentId.isNullOrBlank() && !contentType.isNullOrBlank() && !contentType.equals("cloud", true)

internal fun PlayerRuntimeController.isPartySynced(): Boolean =
    party.state.value.party?.media?.key == partyKey

/**
 * Locked only when a party exists, this member lacks control, and the party is on the same media;
 * a member watching other content is not locked.
 */
internal fun PlayerRuntimeController.isPartyControlLocked(): Boolean {
    val party = party.state.value.party ?: return false
    return !party.canControl && party.media.key == partyKey
}

/**
 * Returns true when the caller must drop the action, and shows the host-only note as a side
 * effect.
 */
internal fun PlayerRuntimeController.partyBlocksControl(): Boolean {
    if (!isPartyControlLocked()) return false
    showPartyMessage(context.getString(R.string.party_host_only_note))
    return true
}

/**
 * Reuses the stream-source indicator. Cancelling the earlier hide job stops an older timer from
 * hiding a newer message early; each message stays about 2.2 seconds.
 */
internal fun PlayerRuntimeController.showPartyMessage(text: String) {
    hideStreamSourceIndicatorJob?.cancel()
    _uiState.update { it.copy(showStreamSourceIndicator = true, streamSourceIndicatorText = text) }
    hideStreamSourceIndicatorJob = scope.launch {
        delay(2_200)
        _uiState.update { it.copy(showStreamSourceIndicator = false) }
    }
}

internal fun PlayerRuntimeController.showPartyPanel() {
    // Opens the party panel over the controls and closes every other overlay.
    _uiState.update {
        it.copy(
            showControls = true,
            showAudioOverlay = false,
            showSubtitleOverlay = false,
            showSubtitleStylePanel = false,
            showSubtitleDelayOverlay = false,
            showSpeedDialog = false,
            showMoreDialog = false,
            showEpisodesPanel = false,
            showSourcesPanel = false,
            showPartyPanel = true,
            showStreamInfoPanel = false,
        )
    }
}

/**
 * Hiding the panel goes back to the normal control auto-hide timer.
 */
internal fun PlayerRuntimeController.dismissPartyPanel() {
    _uiState.update { it.copy(showPartyPanel = false) }
    scheduleHideControls()
}

/**
 * Pausing while playing marks the member behind, so the sync loop stops forcing the host's state.
 * A paused member who is behind can resume and stays behind. Otherwise only the host-only note may
 * appear, and without a lock nothing happens.
 */
internal fun PlayerRuntimeController.toggleOwnPlayback() {
    if (hasActivePlayIntent()) {
        setPartyBehind(true)
        applyPartyPaused(paused = true, force = true)
    } else if (_uiState.value.partyBehind) {
        applyPartyPaused(paused = false, force = true)
    } else {
        partyBlocksControl()
    }
    showControlsTemporarily()
}

/**
 * Returns the position to seek to, or null to skip the seek. With no shared playback the target
 * passes through unchanged. CatchUp clears behind so the sync loop snaps back to the host; Blocked
 * shows the host-only note.
 */
internal fun PlayerRuntimeController.ownSeekTarget(targetMs: Long): Long? {
    val playback = party.playback.value ?: return targetMs
    val expected = PartySync.expectedPositionMs(playback, party.nowMs(), currentPlaybackDurationMs().coerceAtLeast(0L))
    return when (val decision = PartySync.ownSeek(targetMs, expected, _uiState.value.partyBehind)) {
        is OwnSeek.Behind -> {
            setPartyBehind(true)
            decision.positionMs
        }
        OwnSeek.CatchUp -> {
            setPartyBehind(false)
            null
        }
        OwnSeek.Blocked -> {
            partyBlocksControl()
            null
        }
    }
}

/** The user's own seek: without control only behind the party ([ownSeekTarget]); with it, the party follows. */
internal fun PlayerRuntimeController.seekOwn(targetMs: Long) {
    // The locked path never publishes, so a member's own seek does not move anyone else.
    if (isPartyControlLocked()) {
        ownSeekTarget(targetMs)?.let { seekPlaybackTo(it) }
        return
    }
    seekPlaybackTo(targetMs)
    // Publishing is dropped inside publishPartyPlayback when this player is not on the party
    // media.
    publishPartyPlayback()
}

internal fun PlayerRuntimeController.catchUpParty() = setPartyBehind(false)

/**
 * Snapshot of what is loaded. videoId falls back to contentId, and the title prefers a non-blank
 * contentName.
 */
internal fun PlayerRuntimeController.currentPartyMedia(): PartyMedia = PartyMedia(
    type = contentType.orEmpty(),
    metaId = contentId.orEmpty(),
    videoId = (currentVideoId ?: contentId).orEmpty(),
    videoKey = currentVideoId,
    season = currentSeason,
    episode = currentEpisode,
    title = contentName?.takeIf { it.isNotBlank() } ?: title,
    episodeTitle = currentEpisodeTitle,
    synopsis = _uiState.value.description?.take(DESCRIPTION_LIMIT),
    poster = poster,
    backdrop = backdrop,
    logo = logo,
    source = PartySource(
        infoHash = currentInfoHash,
        fileIdx = currentFileIdx,
        filename = currentFilename,
        videoSize = currentVideoSize,
        bingeGroup = currentStreamBingeGroup,
        displayName = _uiState.value.currentStreamName,
    ),
)

/**
 * Torrent streams, server streams and URLs rejected by isShareableStreamUrl give null. The stream
 * is tagged with partyKey so it can be matched to the media.
 */
internal fun PlayerRuntimeController.currentPartyStream(): PartyStream? {
    if (isTorrentStream || _uiState.value.isServerStream) return null
    val url = currentStreamUrl
    if (!isShareableStreamUrl(url)) return null
    return PartyStream(
        mediaKey = partyKey,
        url = url,
        headers = currentHeaders,
        responseHeaders = currentStreamResponseHeaders,
        filename = currentFilename,
        videoSize = currentVideoSize,
        bingeGroup = currentStreamBingeGroup,
        name = _uiState.value.currentStreamName,
        description = currentStreamDescription,
        addonLogo = currentAddonLogo,
        addonName = currentAddonName.orEmpty(),
    )
}

/**
 * The party's rate wins over the local UI speed whenever shared playback exists.
 */
internal fun PlayerRuntimeController.partyBaseRate(): Float = party.playback.value?.rate ?: _uiState.value.playbackSpeed

/**
 * Defaults are read at call time: position 0 when unknown, and paused whenever there is no active
 * play intent.
 */
internal fun PlayerRuntimeController.publishPartyPlayback(
    positionMs: Long = currentPlaybackPositionMs() ?: 0L,
    rate: Float = partyBaseRate(),
    paused: Boolean = !hasActivePlayIntent(),
) {
    if (!isPartySynced()) return
    party.publishPlayback(paused, positionMs, rate)
}

/**
 * Only resumes from the party when both sides are on this media; a playback without a mediaKey is
 * accepted. The position is extrapolated to the party clock.
 */
internal fun PlayerRuntimeController.partyResumePositionMs(): Long? {
    if (!isPartySynced()) return null
    val playback = party.playback.value ?: return null
    if (playback.mediaKey != null && playback.mediaKey != partyKey) return null
    return PartySync.expectedPositionMs(playback, party.nowMs())
}

/**
 * A non-null result from create is shown to the user through its messageRes.
 */
internal fun PlayerRuntimeController.startParty() {
    scope.launch {
        party.create(currentPartyMedia())
            ?.let { showPartyMessage(context.getString(it.messageRes)) }
    }
}

/**
 * Pauses the shared playback on exit only when this player is on the party media, playback is
 * running, and no other member on that media is in a non-Browsing status, so other viewers keep
 * playing. Then it reports Browsing with no media key.
 */
internal fun PlayerRuntimeController.leavePartyPlayback() {
    val localParty = party.state.value.party ?: return
    val playback = party.playback.value
    val otherPlaying = localParty.presence.values.any {
        it.memberId != localParty.memberId &&
            it.mediaKey == localParty.media.key &&
            it.status != PartyMemberStatus.Browsing
    }
    if (
        localParty.media.key == partyKey &&
        playback != null &&
        !playback.paused &&
        !otherPlaying
    ) {
        // Falls back to the last shared position when the local one is unknown.
        party.publishPlayback(paused = true, positionMs = currentPlaybackPositionMs() ?: playback.positionMs, rate = playback.rate)
    }
    party.setLocalStatus(PartyMemberStatus.Browsing, null)
}

/**
 * Changing the party id cancels the running sync loop and starts a new one with fresh local state.
 * A null id clears the rate nudge and the behind flag.
 */
internal fun PlayerRuntimeController.bindParty() {
    scope.launch {
        party.state.map { it.party?.id }.distinctUntilChanged().collectLatest { id ->
            if (id == null) {
                clearPartyNudge()
                setPartyBehind(false)
            } else {
                runPartySync()
            }
        }
    }
    scope.launch {
        party.events.collect { event ->
            if (event is PartyEvent.MediaChanged) handlePartyMediaChange(event.media)
        }
    }
}

/**
 * Same-value calls return early to avoid state emissions. Leaving behind drops partyBehindMs;
 * entering keeps the last shown gap.
 */
private fun PlayerRuntimeController.setPartyBehind(value: Boolean) {
    if (_uiState.value.partyBehind == value) return
    _uiState.update {
        it.copy(
            partyBehind = value,
            partyBehindMs = if (value) it.partyBehindMs else null,
        )
    }
}

/**
 * Without force, does nothing when the play intent already matches. For the mpv engine, progress
 * updates, watch-progress saving and scrobbles are stopped or started together with the pause
 * state.
 */
private fun PlayerRuntimeController.applyPartyPaused(paused: Boolean, force: Boolean) {
    if (!force && hasActivePlayIntent() == !paused) return
    if (paused) {
        userPausedManually = true
        setPlaybackPaused(true)
        if (isUsingMpvEngine) {
            stopProgressUpdates()
            stopWatchProgressSaving()
            emitPauseScrobbleForCurrentProgress()
        }
        return
    }
    userPausedManually = false
    cancelPauseOverlay()
    setPlaybackPaused(false)
    if (isUsingMpvEngine) {
        startProgressUpdates()
        startWatchProgressSaving()
        emitScrobbleStart()
    }
}

/**
 * Stores the rate in uiState too, so partyBaseRate and the loop's rate comparison see it.
 */
private fun PlayerRuntimeController.applyPartyRate(rate: Float) {
    setPlaybackSpeedInternal(rate)
    _uiState.update { it.copy(playbackSpeed = rate) }
}

/**
 * No-op when no nudge is active. Otherwise restores the party rate, or the UI speed when there is
 * no shared playback.
 */
private fun PlayerRuntimeController.clearPartyNudge(playback: PartyPlayback? = party.playback.value) {
    if (partyRateNudge == null) return
    partyRateNudge = null
    setPlaybackSpeedInternal(playback?.rate ?: _uiState.value.playbackSpeed)
}

/**
 * If the party moved to the next episode already loaded here (same meta, aired, matching season
 * and episode), it autoplays that episode; any other media opens the party panel.
 */
private fun PlayerRuntimeController.handlePartyMediaChange(media: PartyMedia) {
    if (media.key == partyKey) return
    val next = _uiState.value.nextEpisode
    val isLoadedNext = media.metaId == contentId &&
        next?.hasAired == true &&
        next.season == media.season &&
        next.episode == media.episode
    if (isLoadedNext) {
        playNextEpisode(autoPlay = true)
    } else {
        showPartyPanel()
    }
}

/**
 * These locals live for one party session and reset when collectLatest restarts the loop.
 */
private suspend fun PlayerRuntimeController.runPartySync() {
    var bufferingTimer: TimeMark? = null
    // Start of the current play/pause mismatch between local and host state; null when they agree.
    var outsideTimer: TimeMark? = null
    var correctionTimer: TimeMark? = null
    var seekSettleTimer: TimeMark? = null
    // The (seq, memberId) of the last host sample applied. Null makes the next sample count as the
    // first: the pause state is forced and a large gap is seeked.
    var gapSampleKey: Pair<Long, String?>? = null
    var lastStatus: Triple<PartyMemberStatus, String, Long?>? = null
    var lastStream: PartyStream? = null
    var lastBackground = false
    var wasRendered = false
    var publishedInitial = false
    var wasBehind = false
    var sentExactSeek = false
    // Extra lead added to seeks while playing, to make up for the time the player needs to resume.
    var buildupCompensationMs = 0L

    try {
        while (currentCoroutineContext().isActive) {
            delay(PARTY_TICK)
            // The loop ends once the party is gone.
            val activeParty = party.state.value.party ?: break
            val state = _uiState.value
            val currentKey = partyKey
            val previousKey = partyPreviousKey
            // On a local media change, behind is cleared. If the party was still on the previous
            // media, this player moved on, for example to the next episode, so the new media is
            // published starting at 0.
            if (previousKey != currentKey) {
                partyPreviousKey = currentKey
                setPartyBehind(false)
                if (previousKey != null && activeParty.media.key == previousKey) {
                    party.publishMedia(currentPartyMedia(), 0L)
                }
            }

            val desiredStream = if (activeParty.isHost && activeParty.sharing) currentPartyStream() else null
            // Equality check avoids re-sharing an unchanged stream every tick.
            if (desiredStream != lastStream) {
                if (activeParty.isHost && activeParty.sharing) party.shareStream(desiredStream)
                lastStream = desiredStream
            }

            // Returning from the background or rendering the first frame forces a fresh sync.
            val resumedFromBackground = lastBackground && !isInBackground
            lastBackground = isInBackground
            if (resumedFromBackground) gapSampleKey = null
            val rendered = hasRenderedFirstFrame
            if (rendered && !wasRendered) gapSampleKey = null
            wasRendered = rendered

            val stalled = state.isBuffering || state.showLoadingOverlay
            val playback = party.playback.value
            // Only computed while behind on the same media. It is expected host position minus
            // local position, so a positive value means behind.
            val hostGapMs = if (playback != null && state.partyBehind && activeParty.media.key == currentKey) {
                currentPlaybackPositionMs()?.let { local ->
                    PartySync.expectedPositionMs(
                        playback,
                        party.nowMs(),
                        currentPlaybackDurationMs().coerceAtLeast(0L),
                    ) - local
                }
            } else {
                null
            }
            // Order sets priority: Browsing, Behind, Loading, then Buffering. A stall is reported
            // only after one continuous second; a 600 ms stall stays Ready throughout.
            val status = when {
                state.error != null || isInBackground -> PartyMemberStatus.Browsing
                hostGapMs != null -> PartyMemberStatus.Behind
                !hasRenderedFirstFrame -> PartyMemberStatus.Loading
                stalled && !state.isPlaybackEnded -> {
                    val timer = bufferingTimer ?: TimeSource.Monotonic.markNow().also { bufferingTimer = it }
                    if (timer.elapsedNow() > BUFFERING_REPORT_DELAY) PartyMemberStatus.Buffering else PartyMemberStatus.Ready
                }
                else -> {
                    bufferingTimer = null
                    PartyMemberStatus.Ready
                }
            }
            // A gap is sent only with Behind, and status is published only when the triple
            // changes.
            val reportedGapMs = hostGapMs
                ?.takeIf { status == PartyMemberStatus.Behind }
                ?.let(PartySync::reportedGapMs)
            val statusKey = Triple(status, currentKey, reportedGapMs)
            if (statusKey != lastStatus) {
                party.setLocalStatus(status, currentKey, reportedGapMs)
                lastStatus = statusKey
            }

            val local = currentPlaybackPositionMs()
            // No sync on other media, an unknown position, an error or in the background, and any
            // nudge is removed.
            if (activeParty.media.key != currentKey || local == null || state.error != null || isInBackground) {
                clearPartyNudge()
                continue
            }
            val duration = currentPlaybackDurationMs().coerceAtLeast(0L)
            val hostPlayback = party.playback.value
            // Before any shared playback exists, the host publishes its own state once after the
            // first frame.
            if (hostPlayback == null) {
                if (hasRenderedFirstFrame && !publishedInitial && activeParty.isHost) {
                    party.publishPlayback(paused = !hasActivePlayIntent(), positionMs = local, rate = state.playbackSpeed)
                    publishedInitial = true
                }
                continue
            }
            publishedInitial = true
            if (!hasRenderedFirstFrame) continue

            // Members with control never stay behind.
            if (_uiState.value.partyBehind && activeParty.canControl) setPartyBehind(false)
            if (_uiState.value.partyBehind) {
                clearPartyNudge(hostPlayback)
                outsideTimer = null
                val hostPosition = PartySync.expectedPositionMs(hostPlayback, party.nowMs(), duration)
                val gapMs = hostPosition - local
                // While no rejoin is due, the shown gap updates in one-second steps and syncing is
                // skipped. For example, with 4000 shown, a gap of 4600 is ignored and 5100 is
                // shown.
                if (!PartySync.shouldRejoin(gapMs, hasActivePlayIntent() && !stalled)) {
                    val shownGapMs = _uiState.value.partyBehindMs
                    if (shownGapMs == null || abs(gapMs - shownGapMs) >= BEHIND_DISPLAY_STEP_MS) {
                        _uiState.update { it.copy(partyBehindMs = gapMs.coerceAtLeast(0L)) }
                    }
                    wasBehind = true
                    continue
                }
                setPartyBehind(false)
            }
            // Clearing gapSampleKey makes the next tick treat the host sample as the first,
            // forcing its pause state and an exact seek.
            if (wasBehind) {
                if (!activeParty.canControl) showPartyMessage(context.getString(R.string.party_caught_up))
                wasBehind = false
                gapSampleKey = null
            }

            val hostPosition = PartySync.expectedPositionMs(hostPlayback, party.nowMs(), duration)
            val sample = hostPlayback.seq to hostPlayback.memberId
            if (sample != gapSampleKey) {
                val firstSample = gapSampleKey == null
                // The pause state is forced only on the first sample; later samples apply it only
                // when it differs.
                applyPartyPaused(hostPlayback.paused, firstSample)
                // Echoes of this member's own playing sample do not seek. Example: host at 60000,
                // local at 59300, playing, so the seek target is 60000 plus the compensation.
                val freshHostSample = hostPlayback.memberId != activeParty.memberId || firstSample || hostPlayback.paused

                if (freshHostSample && abs(local - hostPosition) > 500L) {
                    val targetPosition = if (hostPlayback.paused) hostPosition else hostPosition + buildupCompensationMs
                    seekPlaybackTo(targetPosition, SeekParameters.EXACT)
                    // Marks that the next correction should measure where this seek landed.
                    sentExactSeek = !hostPlayback.paused
                }
                // Reset even without a seek, so corrections wait 2.5 seconds after any new sample.
                seekSettleTimer = TimeSource.Monotonic.markNow()
                // The host rate is adopted only when no nudge is active and it differs by more
                // than 0.01.
                if (partyRateNudge == null && abs(state.playbackSpeed - hostPlayback.rate) > 0.01f) {
                    applyPartyRate(hostPlayback.rate)
                }
                outsideTimer = null
                gapSampleKey = sample
                continue
            }

            // Nothing is corrected while stalled, during a pending preview seek, or after the end.
            if (stalled || pendingPreviewSeekPosition != null || state.isPlaybackEnded) {
                outsideTimer = null
                continue
            }
            val stateShowsPlaying = hasActivePlayIntent()
            // A play/pause mismatch must last 1.2 seconds before acting. A member with control
            // publishes its own state; a member playing against a paused host is paused again; a
            // paused member against a playing host goes behind.
            if (stateShowsPlaying == hostPlayback.paused) {
                val mismatchTimer = outsideTimer ?: TimeSource.Monotonic.markNow().also { outsideTimer = it }
                if (mismatchTimer.elapsedNow() > OUTSIDE_TOGGLE_DELAY) {
                    outsideTimer = null
                    if (activeParty.canControl) {
                        party.publishPlayback(paused = !stateShowsPlaying, positionMs = local, rate = hostPlayback.rate)
                    } else if (stateShowsPlaying) {
                        applyPartyPaused(hostPlayback.paused, force = true)
                    } else {
                        setPartyBehind(true)
                    }
                }
                continue
            }
            outsideTimer = null

            // Corrections wait for the seek to settle and run at most every 500 ms.
            val allowCorrection = (seekSettleTimer == null || seekSettleTimer.elapsedNow() > SEEK_SETTLE) &&
                (correctionTimer == null || correctionTimer.elapsedNow() >= CORRECTION_INTERVAL)
            if (!allowCorrection) continue
            correctionTimer = TimeSource.Monotonic.markNow()

            // A positive value means ahead of the host. After an exact seek while playing, the
            // lead tunes the compensation: starting at 0, a lead of -400 gives 400, and a later
            // lead of +100 gives 300, always clamped to the range 0 to 3000.
            val leadMs = local - hostPosition
            if (sentExactSeek && !hostPlayback.paused) {
                if (abs(leadMs) < MAX_SEEK_LEAD_MS) {
                    buildupCompensationMs = (buildupCompensationMs - leadMs).coerceIn(0L, MAX_SEEK_LEAD_MS)
                }
                sentExactSeek = false
            }

            // PartySync chooses the correction, given whether a nudge is already active.
            when (val correction = PartySync.correction(local, hostPosition, hostPlayback, partyRateNudge != null)) {
                is PartyCorrection.Seek -> {
                    clearPartyNudge(hostPlayback)
                    var target = if (hostPlayback.paused) {
                        correction.positionMs
                    } else {
                        correction.positionMs + buildupCompensationMs
                    }
                    // Clamped to the duration only when the duration is known.
                    if (duration > 0L) target = target.coerceAtMost(duration)
                    seekPlaybackTo(target, SeekParameters.EXACT)
                    seekSettleTimer = TimeSource.Monotonic.markNow()
                    sentExactSeek = !hostPlayback.paused
                }
                is PartyCorrection.Nudge -> {
                    val nudgedRate = correction.rate
                    // The speed is set only when the nudged rate changes, not on every tick.
                    if (partyRateNudge != nudgedRate) {
                        partyRateNudge = nudgedRate
                        setPlaybackSpeedInternal(nudgedRate)
                    }
                }
                PartyCorrection.InSync -> clearPartyNudge(hostPlayback)
            }
        }
    } finally {
        // Restores the normal speed however the loop ends, including cancellation by
        // collectLatest.
        clearPartyNudge()
    }
}
