/*
 * Renders addon subtitles on the client as sidecar cues drawn on a SubtitleView, without reloading
 * the player's media. startSidecarAddonSubtitle and commitPreparedSidecarSubtitle set the active
 * key and generation, fill sidecarTimedCues and launch a loop that calls
 * renderSidecarCuesAtCurrentPosition every 100 ms. That render picks the cues active at the player
 * position, skips sets whose signature has not changed and posts them to the main thread. Every
 * async step compares the shared key, generation and view tag, so results for a replaced subtitle
 * are dropped. Parsing tries Media3 parsers for each candidate MIME type first, then a lenient
 * text parser.
 */
package com.sysalin.tv.ui.screens.player

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.text.Cue
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.DefaultSubtitleParserFactory
import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.ui.SubtitleView
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.Subtitle
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncLibassSubtitles
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncSyncedSubtitle
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Interval between sidecar cue renders while a sidecar subtitle is active. */
private const val SIDECAR_RENDER_INTERVAL_MS = 100L

/** [activeCueSignature] of an empty cue list. */
private const val EMPTY_CUE_SIGNATURE: Long = 336439167311L
/**
 * Used for an empty list when SDH stripping is on, so toggling stripSdh with no cues on screen
 * still changes the signature and forces a repaint.
 */
private const val EMPTY_CUE_SIGNATURE_SDH: Long = 86128426831617L

/**
 * One shared factory answers both the supportsFormat checks and parser creation, so an accepted
 * format always has a parser.
 */
private val sidecarParserFactory = DefaultSubtitleParserFactory()

/**
 * Main-looper handler used by postToSubtitleView when view work is requested off the main thread.
 */
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Whether this addon subtitle can be rendered client-side via [startSidecarAddonSubtitle].
 *
 * SSA/ASS stays off the sidecar path while libass is requested or active (except with the mpv engine).
 */
fun PlayerRuntimeController.canAttachAddonSubtitleViaSidecar(subtitle: Subtitle): Boolean {
    val mime = PlayerSubtitleUtils.mimeTypeFromUrl(subtitle.url)
    if (mime == MimeTypes.TEXT_SSA && shouldKeepAssOnLibassMediaPath()) return false
    // A MIME type is accepted only when the Media3 default factory has a parser for it.
    return sidecarParserFactory.supportsFormat(Format.Builder().setSampleMimeType(mime).build())
}

/**
 * Same check, but the caller passes the libass decision instead of it being read from controller
 * state.
 */
fun PlayerRuntimeController.canAttachAddonSubtitleViaSidecar(url: String, useLibass: Boolean): Boolean {
    val mime = PlayerSubtitleUtils.mimeTypeFromUrl(url)
    if (mime == MimeTypes.TEXT_SSA && useLibass) return false
    return sidecarParserFactory.supportsFormat(Format.Builder().setSampleMimeType(mime).build())
}

/**
 * True only on the non-mpv engine when the user asked for libass or the active player already uses
 * it.
 */
private fun PlayerRuntimeController.shouldKeepAssOnLibassMediaPath(): Boolean =
    !isUsingMpvEngine && (requestedUseLibassByUser || activePlayerUsesLibass)

/**
 * A sidecar key alone is not enough; the UI state must also have an addon subtitle selected.
 */
fun PlayerRuntimeController.isSidecarAddonSubtitleActive(): Boolean =
    activeSidecarSubtitleKey != null &&
        _uiState.value.selectedAddonSubtitle != null

/**
 * Registers the view used to render sidecar cues and re-renders the active cues onto it.
 */
fun PlayerRuntimeController.bindExoSubtitleView(subtitleView: SubtitleView?) {
    // Held weakly so the controller does not keep a detached view alive.
    exoSubtitleViewRef = subtitleView?.let { WeakReference(it) }
    if (subtitleView != null && activeSidecarSubtitleKey != null) {
        // A newly bound view takes the active sidecar tag and gets a full repaint.
        subtitleView.setTag(R.id.player_view_sidecar_generation_tag, activeSidecarSubtitleKey)
        // Clearing the signature stops the next render from being skipped as unchanged on the new
        // view.
        lastSidecarCueSignature = null
    }
    // This condition reduces to: a view is bound, a sidecar is active and cues are loaded.
    if ((subtitleView != null || activeSidecarSubtitleKey == null) &&
        activeSidecarSubtitleKey != null &&
        sidecarTimedCues.isNotEmpty()
    ) {
        renderSidecarCuesAtCurrentPosition()
    }
}

/**
 * Generation 0 means no sidecar is active, so currentSidecarGenerationFor returns null and queued
 * renders fail their re-check.
 */
fun PlayerRuntimeController.stopSidecarAddonSubtitle(clearView: Boolean = true) {
    sidecarSubtitleJob?.cancel()
    sidecarSubtitleJob = null
    activeSidecarSubtitleKey = null
    activeSidecarGeneration = 0L
    AutoSyncSyncedSubtitle.clear()
    AutoSyncLibassSubtitles.clear(_exoPlayer?.getAssHandlerCompat())
    sidecarTimedCues = emptyList()
    lastSidecarCueSignature = null
    // With clearView false, the view keeps its tag and current cues, but renders stop because the
    // key is now null.
    if (clearView) {
        postToSubtitleView { view ->
            view.setTag(R.id.player_view_sidecar_generation_tag, null)
            showSidecarCues(view, emptyList())
        }
    }
}

/**
 * Loads, parses and renders an addon subtitle as sidecar cues on the subtitle view.
 */
fun PlayerRuntimeController.startSidecarAddonSubtitle(
    subtitle: Subtitle,
    rawBodyLoader: (suspend () -> String?)? = null
): Boolean {
    if (!canAttachAddonSubtitleViaSidecar(subtitle)) return false

    val key = subtitle.url
    val urlMime = PlayerSubtitleUtils.mimeTypeFromUrl(subtitle.url)
    // Cancelling the previous loop keeps two subtitles from painting in turn.
    sidecarSubtitleJob?.cancel()

    // No full stop(); the player buffer stays intact.
    val generation = ++sidecarGenerationCounter
    activeSidecarGeneration = generation
    AutoSyncSyncedSubtitle.clear()
    activeSidecarSubtitleKey = key
    lastSidecarCueSignature = null
    sidecarTimedCues = emptyList()

    postToSubtitleView { view ->
        // Tag the view with the subtitle key so stale renders can be rejected.
        view.setTag(R.id.player_view_sidecar_generation_tag, key)
        showSidecarCues(view, emptyList())
    }

    sidecarSubtitleJob = scope.launch {
        try {
            // A caller-supplied body takes priority; if the loader is absent or returns null, the
            // subtitle is downloaded with its language and headers.
            val body = rawBodyLoader?.invoke()
                ?: downloadSubtitleBody(subtitle.url, subtitle.lang, subtitle.headers)
            // The download suspends, so the sidecar may have been replaced or stopped meanwhile.
            if (!isSidecarAddonSubtitleCurrent(key, generation)) return@launch

            val sniffedMime = PlayerSubtitleUtils.sniffSubtitleMimeType(body, subtitle.url)
            // Parsing runs on the Default dispatcher to keep large files off the caller's thread.
            val parsed = withContext(Dispatchers.Default) {
                parseSidecarTimedCuesRobust(body, subtitle.url)
            }

            if (!isSidecarAddonSubtitleCurrent(key, generation)) return@launch

            // An empty parse clears sidecar state and the view, but leaves the player's media and
            // buffer untouched.
            if (parsed.cues.isEmpty()) {
                Log.w(
                    "PlayerViewModel",
                    "Sidecar subtitle parse empty for id=${subtitle.id} urlMime=$urlMime " +
                        "sniffed=$sniffedMime (buffer preserved; no media reload)"
                )
                activeSidecarSubtitleKey = null
                activeSidecarGeneration = 0L
                sidecarTimedCues = emptyList()
                postToSubtitleView { view ->
                    view.setTag(R.id.player_view_sidecar_generation_tag, null)
                    showSidecarCues(view, emptyList())
                }
                return@launch
            }

            sidecarTimedCues = parsed.cues
            Log.d(
                "PlayerViewModel",
                "Sidecar subtitle ready id=${subtitle.id} cues=${parsed.cues.size} " +
                    "mime=${parsed.effectiveMime} source=${parsed.source} (buffer preserved)"
            )
            // The loop ends on its own once another start, commit or stop changes the key or
            // generation.
            while (isActive && isSidecarAddonSubtitleCurrent(key, generation)) {
                renderSidecarCuesAtCurrentPosition()
                delay(SIDECAR_RENDER_INTERVAL_MS)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Failures from a replaced sidecar are ignored so they cannot clear the newer one's
            // state.
            if (!isSidecarAddonSubtitleCurrent(key, generation)) return@launch
            Log.w(
                "PlayerViewModel",
                "Sidecar subtitle failed id=${subtitle.id}: ${error.message} " +
                    "(buffer preserved; no media reload)"
            )
            activeSidecarSubtitleKey = null
            activeSidecarGeneration = 0L
            sidecarTimedCues = emptyList()
            postToSubtitleView { view ->
                view.setTag(R.id.player_view_sidecar_generation_tag, null)
                showSidecarCues(view, emptyList())
            }
        }
    }
    // True means the load was started, not that the parse succeeded.
    return true
}

private fun PlayerRuntimeController.isSidecarAddonSubtitleCurrent(key: String, generation: Long): Boolean =
    activeSidecarSubtitleKey == key &&
        activeSidecarGeneration == generation

/** Generation for the currently-active sidecar for [url], or null. */
fun PlayerRuntimeController.currentSidecarGenerationFor(url: String): Long? =
    activeSidecarGeneration.takeIf {
        // Generation 0 is the "none" value, so it is reported as null even if the key matches.
        activeSidecarSubtitleKey == url && it != 0L
    }

/**
 * Commits prepared sidecar cues for [newUrl] while [expectedCurrentUrl] (and [expectedGeneration],
 * if given) is still the active sidecar.
 */
fun PlayerRuntimeController.commitPreparedSidecarSubtitle(
    expectedCurrentUrl: String,
    newUrl: String,
    cues: List<CuesWithTiming>,
    expectedGeneration: Long? = null
): Boolean {
    // Empty cues, or a sidecar other than the expected one, leave everything unchanged and return
    // false.
    if (cues.isEmpty() || activeSidecarSubtitleKey != expectedCurrentUrl) return false
    if (expectedGeneration != null && activeSidecarGeneration != expectedGeneration) return false
    // Switching URL cancels the old loop and takes a new generation, so any queued render for the
    // old key is rejected.
    if (newUrl != expectedCurrentUrl) {
        sidecarSubtitleJob?.cancel()
        activeSidecarSubtitleKey = newUrl
        sidecarGenerationCounter++
        activeSidecarGeneration = sidecarGenerationCounter
    }
    // Captured after the possible bump so the new loop ends when a later change moves the
    // generation.
    val gen = activeSidecarGeneration
    sidecarTimedCues = cues
    lastSidecarCueSignature = null
    postToSubtitleView { it.setTag(R.id.player_view_sidecar_generation_tag, newUrl) }
    // Renders at once instead of waiting for the next loop tick.
    renderSidecarCuesAtCurrentPosition()
    // When the URL is unchanged, the existing loop keeps running and picks up the new cues, since
    // it reads sidecarTimedCues each tick.
    if (newUrl != expectedCurrentUrl) {
        sidecarSubtitleJob = scope.launch {
            while (isActive &&
                activeSidecarSubtitleKey == newUrl &&
                activeSidecarGeneration == gen) {
                renderSidecarCuesAtCurrentPosition()
                delay(SIDECAR_RENDER_INTERVAL_MS)
            }
        }
    }
    return true
}

fun PlayerRuntimeController.renderSidecarCuesAtCurrentPosition() {
    val timedCues = sidecarTimedCues
    if (timedCues.isEmpty() || activeSidecarSubtitleKey == null) return
    val exo = _exoPlayer ?: return
    // Milliseconds become microseconds, shifted by audio delay minus subtitle delay and clamped at
    // 0. For example, 10,000 ms with a 500,000 µs subtitle delay gives 9,500,000 µs, so cues show
    // half a second later.
    val positionUs = ((exo.currentPosition.coerceAtLeast(0L) * 1_000L) +
        audioDelayUs.get() - subtitleDelayUs.get())
        .coerceAtLeast(0L)
    val activeCues = collectActiveSidecarCues(timedCues, positionUs)
    val stripSdh = currentPlayerSettingsForReport.subtitleStyle.stripSdh
    val cueSignature = activeCueSignature(activeCues, stripSdh)
    // Equal signatures count as no change, so the 100 ms loop posts nothing while the visible cues
    // stay the same.
    if (cueSignature == lastSidecarCueSignature) return
    lastSidecarCueSignature = cueSignature

    // Cues are sanitized, SDH is optionally stripped, then overlapping cues are merged before
    // display.
    val displayCues = activeCues
        .map { SubtitleMojibakeSanitizer.sanitizeCue(it) }
        .let { cues ->
            if (stripSdh) SubtitleSdhFilter.filterCues(cues) else cues
        }
        .let { PlayerSubtitleUtils.mergeOverlappingCues(it) }
    // Key and generation are captured here so the posted block can detect a change that happens
    // before it runs.
    val subtitleKey = activeSidecarSubtitleKey ?: return
    val generation = activeSidecarGeneration.takeIf { it != 0L } ?: return

    // Re-check at dispatch: the active sidecar can change before the post runs, and cues from
    // an old generation must not replace a newer overlay.
    postToSubtitleView { view ->
        if (activeSidecarSubtitleKey == subtitleKey &&
            activeSidecarGeneration == generation &&
            view.getTag(R.id.player_view_sidecar_generation_tag) == subtitleKey
        ) {
            showSidecarCues(view, displayCues)
        }
    }
}

/**
 * Pushes [cues] to the [SubtitleView] and records them in the subtitle cue tracker.
 */
private fun PlayerRuntimeController.showSidecarCues(view: SubtitleView, cues: List<Cue>) {
    // The view gets the presented cues, while the tracker gets the cues before presentation.
    view.setCues(presentExoCues(cues))
    subtitleCueTracker.update(cues)
}

private fun PlayerRuntimeController.postToSubtitleView(block: (SubtitleView) -> Unit) {
    val ref = exoSubtitleViewRef
    // With no bound view, or one that has been collected, the block is dropped.
    val view = ref?.get() ?: return
    // On the main thread the block runs at once; otherwise it is posted.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block(view)
    } else {
        mainHandler.post {
            // The reference is read again at dispatch, because the view may have been rebound or
            // collected since posting.
            val currentRef = exoSubtitleViewRef
            val currentView = currentRef?.get() ?: return@post
            block(currentView)
        }
    }
}

fun parseSidecarTimedCuesRobust(
    rawText: String,
    sourceUrl: String
): SidecarParseResult {
    // Every U+FEFF character is removed, not just a leading BOM, before mojibake sanitizing.
    val cleaned = SubtitleMojibakeSanitizer.sanitize(rawText.replace("\uFEFF", "")).toString()
    val mimeCandidates = PlayerSubtitleUtils.sidecarMimeCandidates(cleaned, sourceUrl)

    // The first candidate MIME type that yields any cues wins; later candidates are not tried.
    for (mime in mimeCandidates) {
        val cues = parseSidecarTimedCuesWithMime(cleaned, mime)
        if (cues.isNotEmpty()) {
            // RTL directionality fix runs once here, before any renderer sees the cues.
            val rtlFixed = PlayerSubtitleRtlFix.fixTimedCues(cues, false)
            // Anchor parsed VTT bottom cues explicitly.
            val normalized =
                if (mime == MimeTypes.TEXT_VTT) normalizeTimedCuePositions(rtlFixed) else rtlFixed
            return SidecarParseResult(normalized, mime, "media3")
        }
    }

    // Reached only when no Media3 parser produced cues.
    val lenientCues = parseSidecarTimedCuesLenient(cleaned, sourceUrl)
    if (lenientCues.isNotEmpty()) {
        val mime = PlayerSubtitleUtils.sniffSubtitleMimeType(cleaned, sourceUrl)
        val rtlFixed = PlayerSubtitleRtlFix.fixTimedCues(lenientCues, false)
        val normalized = if (mime == MimeTypes.TEXT_VTT) {
            normalizeTimedCuePositions(rtlFixed)
        } else {
            rtlFixed
        }
        return SidecarParseResult(normalized, mime, "lenient")
    }

    // The reported MIME type is the first candidate, or SubRip when there are no candidates.
    return SidecarParseResult(
        cues = emptyList(),
        effectiveMime = mimeCandidates.firstOrNull() ?: MimeTypes.APPLICATION_SUBRIP,
        source = "none"
    )
}

/**
 * Each cue is rebuilt with a duration. Duration is preferred; otherwise end minus start is used,
 * at least 1 µs. For example, start and end both at 1,000,000 give 1.
 */
private fun normalizeTimedCuePositions(
    cues: List<CuesWithTiming>
): List<CuesWithTiming> = cues.map { timed ->
    CuesWithTiming(
        timed.cues.map { cue -> PlayerSubtitleUtils.normalizeBottomCuePosition(cue) },
        timed.startTimeUs,
        when {
            timed.durationUs != C.TIME_UNSET -> timed.durationUs
            timed.endTimeUs != C.TIME_UNSET && timed.startTimeUs != C.TIME_UNSET ->
                (timed.endTimeUs - timed.startTimeUs).coerceAtLeast(1L)
            else -> C.TIME_UNSET
        }
    )
}

private fun parseSidecarTimedCuesWithMime(rawText: String, mimeType: String): List<CuesWithTiming> {
    val format = Format.Builder()
        .setSampleMimeType(mimeType)
        .build()
    // Returning empty here lets the caller move on to the next candidate.
    if (!sidecarParserFactory.supportsFormat(format)) return emptyList()
    return try {
        val parser = sidecarParserFactory.create(format)
        val bytes = rawText.toByteArray(Charsets.UTF_8)
        val cues = ArrayList<CuesWithTiming>(256)
        // Cues without a start time are dropped because the active-cue lookup cannot place them.
        parser.parse(bytes, SubtitleParser.OutputOptions.allCues()) { timedCue: CuesWithTiming ->
            if (timedCue.startTimeUs != C.TIME_UNSET) {
                cues.add(timedCue)
            }
        }
        // Sorting is required because collectActiveSidecarCues stops at the first cue that starts
        // later.
        cues.sortBy { it.startTimeUs }
        cues
    } catch (error: Exception) {
        Log.d("PlayerViewModel", "Sidecar Media3 parse failed mime=$mimeType: ${error.message}")
        // A parser exception counts as no cues, so the next candidate is still tried.
        emptyList()
    }
}

fun parseSidecarTimedCuesLenient(
    rawText: String,
    sourceUrl: String
): List<CuesWithTiming> {
    val parsed = try {
        // Blank rows and rows with a negative start are discarded; any parser exception yields an
        // empty list.
        PlayerSubtitleCueParser.parseFromText(rawText, sourceUrl)
            .filter { it.text.isNotBlank() && it.startTimeMs >= 0L }
    } catch (error: Exception) {
        return emptyList()
    }
    if (parsed.isEmpty()) return emptyList()
    val cues = ArrayList<CuesWithTiming>(parsed.size)
    for (row in parsed) {
        val startUs = row.startTimeMs * 1_000L
        // End is forced past start. For example, start 2,000 ms and end 1,500 ms give 2,000,000
        // and 2,000,001 µs, a 1 µs duration.
        val endUs = (row.endTimeMs * 1_000L).coerceAtLeast(startUs + 1L)
        val durationUs = (endUs - startUs).coerceAtLeast(1L)
        cues.add(
            CuesWithTiming(
                listOf(Cue.Builder().setText(row.text).build()),
                startUs,
                durationUs
            )
        )
    }
    // Sorted for the same early-exit lookup as the Media3 path.
    cues.sortBy { it.startTimeUs }
    return cues
}

fun collectActiveSidecarCues(
    cues: List<CuesWithTiming>,
    positionUs: Long
): List<Cue> {
    if (cues.isEmpty()) return emptyList()
    val active = ArrayList<Cue>(4)
    for (timedCue in cues) {
        // Breaking here is only correct because the list is sorted by start time.
        if (timedCue.startTimeUs > positionUs) break
        // End time is preferred, then start plus duration; a cue with neither stays active
        // indefinitely.
        val endUs = when {
            timedCue.endTimeUs != C.TIME_UNSET -> timedCue.endTimeUs
            timedCue.durationUs != C.TIME_UNSET ->
                timedCue.startTimeUs + timedCue.durationUs
            else -> Long.MAX_VALUE
        }
        // End is exclusive, so a cue ending exactly at the position is not shown.
        if (positionUs < endUs) {
            active.addAll(timedCue.cues)
        }
    }
    return active
}

/** Cheap change-detection signature for the active cues. */
fun activeCueSignature(cues: List<Cue>, stripSdh: Boolean): Long {
    if (cues.isEmpty()) return if (stripSdh) EMPTY_CUE_SIGNATURE_SDH else EMPTY_CUE_SIGNATURE
    // The seed mixes the cue count and the SDH flag, so the same cues with a different stripSdh
    // value give a new signature.
    var h = cues.size * 31L + (if (stripSdh) 1L else 0L)
    for (cue in cues) {
        // Text, line, position, anchors and size are folded in with a factor of 31; Long overflow
        // just wraps.
        h = h * 31L + (cue.text?.hashCode()?.toLong() ?: 0L)
        h = h * 31L + java.lang.Float.floatToIntBits(cue.line).toLong()
        h = h * 31L + java.lang.Float.floatToIntBits(cue.position).toLong()
        h = h * 31L + cue.lineAnchor.toLong()
        h = h * 31L + cue.positionAnchor.toLong()
        h = h * 31L + java.lang.Float.floatToIntBits(cue.size).toLong()
    }
    return h
}
