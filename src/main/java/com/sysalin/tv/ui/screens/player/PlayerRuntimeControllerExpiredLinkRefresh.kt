/*
 * Recovers from a playback error by fetching the current source again, when its link came from the
 * last-link cache or looks like it carries expiring credentials. rememberStreamLink records
 * whether a started link came from the cache. tryRefreshExpiredLinkAfterError uses that record,
 * reloads the source list, polls the UI state for the same release, resolves it through the debrid
 * resolver and switches to it. findCachedSourceRefreshCandidate scores streams from the same addon
 * so the closest match wins.
 */
package com.sysalin.tv.ui.screens.player

import android.util.Log
import com.sysalin.tv.core.debrid.DirectDebridPlayableResult
import com.sysalin.tv.data.local.CachedStreamLink
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.kinohub.KinoHubResume
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Polling makes 30 checks 500 ms apart, so a refresh waits about 15 seconds at most for the source
 * list.
 */
private const val CACHED_LINK_REFRESH_POLL_INTERVAL_MS = 500L
private const val CACHED_LINK_REFRESH_POLL_COUNT = 30

/**
 * Reuse-last-link: the link the title or episode last played is kept ([streamCacheKey]) while the
 * setting is on; a started link that is the kept one came from the cache ([linkCacheSourceUrl]), so
 * its failure refreshes it and drops it from the cache.
 */
internal fun PlayerRuntimeController.rememberStreamLink(url: String) {
    val settings = currentPlayerSettingsForReport
    // When the setting is off or the link is a torrent URL, the key is null, so nothing is cached
    // and streamCacheKey is cleared.
    val key = (currentVideoId ?: contentId)?.takeIf { settings.streamReuseLastLinkEnabled && !url.startsWith("torrent://") }
    streamCacheKey = key
    key ?: return
    scope.launch {
        // The lifetime is converted from hours to milliseconds; for example, 6 hours gives
        // 21,600,000 ms.
        val cached = streamLinkCacheDataStore.get(key, settings.streamReuseLastLinkCacheHours * 3_600_000L)
        // If another link started while the lookup ran, this result belongs to a stale URL and is
        // dropped.
        if (url != currentStreamUrl) return@launch
        // The link is marked as cache-sourced only when it equals the kept link; otherwise it is
        // saved below as the new kept link.
        linkCacheSourceUrl = url.takeIf { it == cached?.url }
        if (cached?.url == url) return@launch
        streamLinkCacheDataStore.save(
            key,
            CachedStreamLink(
                url = url, addonName = currentAddonName, streamName = streamName, infoHash = currentInfoHash,
                fileIdx = currentFileIdx, filename = currentFilename, bingeGroup = currentStreamBingeGroup,
                videoSize = currentVideoSize, cachedAtMs = System.currentTimeMillis(),
            ),
        )
    }
}

/**
 * Returns true only when it launches a refresh job; otherwise the error is left untouched.
 */
internal fun PlayerRuntimeController.tryRefreshExpiredLinkAfterError(errorMessage: String): Boolean {
    val failedUrl = currentStreamUrl.takeIf {
        it.isNotBlank() && !it.startsWith("torrent://")
    } ?: return false
    val isCachedLink = failedUrl == linkCacheSourceUrl
    if (!isCachedLink && !hasLikelyExpiringPlaybackCredentials(failedUrl)) return false
    // If the same URL fails again, no second refresh starts, which prevents a loop.
    if (failedUrl == linkRefreshAttemptedUrl) return false

    linkRefreshAttemptedUrl = failedUrl
    // After this is cleared, a failure of the replacement link is not treated as a cached link.
    linkCacheSourceUrl = null

    val expectedSource = CachedSourceIdentity(
        addonName = currentAddonName,
        streamName = _uiState.value.currentStreamName ?: streamName,
        infoHash = _uiState.value.currentStreamInfoHash ?: navigationArgs.infoHash,
        filename = currentFilename,
        bingeGroup = currentStreamBingeGroup
    )
    val season = currentSeason
    val episode = currentEpisode

    Log.i(
        "PlayerViewModel",
        "Link likely expired, fetching the source again from ${expectedSource.addonName}"
    )

    errorRetryJob?.cancel()
    errorRetryJob = scope.launch {
        showRecoveryOverlay()
        streamCacheKey?.let { streamLinkCacheDataStore.remove(it) }
        loadSourceStreams(forceRefresh = true)

        val cachedCandidate = waitForCachedSourceRefreshCandidate(
            failedUrl = failedUrl,
            expectedSource = expectedSource
        )
        // An already resolved debrid link is reset so that it gets resolved again
        val refreshedSource = cachedCandidate
            ?.let { if (it.debridResolved) it.copy(url = null, externalUrl = null, debridResolved = false) else it }
            ?.let { candidate ->
                when (val resolved = directDebridResolver.resolveToPlayableStream(
                    source = candidate,
                    season = season,
                    episode = episode,
                    isEpisode = true
                )) {
                    is DirectDebridPlayableResult.Success -> resolved.stream
                        .takeIf { !it.streamUrl.isNullOrBlank() && it.streamUrl != failedUrl }
                    else -> null
                }
            }

        // This is null when no candidate appeared, the resolver failed, or it returned a blank URL
        // or the failed URL itself.
        if (refreshedSource == null) {
            Log.w(
                "PlayerViewModel",
                "No fresh link was found for the failed source"
            )
            showErrorUnlessSourceFallback(errorMessage)
            return@launch
        }

        // This is checked before switching. If the failed link was the auto-selected one, the new
        // current URL replaces it.
        val shouldPersistReplacement = failedUrl == autoSelectedSourceUrl
        switchToSourceStream(refreshedSource)
        if (shouldPersistReplacement) {
            autoSelectedSourceUrl = currentStreamUrl
        }
    }

    return true
}

private suspend fun PlayerRuntimeController.waitForCachedSourceRefreshCandidate(
    failedUrl: String,
    expectedSource: CachedSourceIdentity
): Stream? {
    repeat(CACHED_LINK_REFRESH_POLL_COUNT) {
        val state = _uiState.value
        findCachedSourceRefreshCandidate(
            streams = state.sourceAllStreams,
            failedUrl = failedUrl,
            expected = expectedSource,
            requireSameRelease = true
        )?.let { return it }

        // When loading has finished and the list still holds streams but none matched, waiting
        // longer cannot help. While the list is empty or still loading, polling goes on.
        if (!state.isLoadingSourceStreams && state.sourceAllStreams.isNotEmpty()) {
            return null
        }
        delay(CACHED_LINK_REFRESH_POLL_INTERVAL_MS)
    }
    return null
}

internal fun findCachedSourceRefreshCandidate(
    streams: List<Stream>,
    failedUrl: String,
    expected: CachedSourceIdentity,
    requireSameRelease: Boolean = false
): Stream? {
    val expectedAddonName = expected.addonName?.takeIf { it.isNotBlank() } ?: return null
    val expectedIdentity = KinoHubResume.Identity(
        expected.addonName,
        expected.streamName,
        expected.infoHash,
        null,
        expected.filename,
        expected.bingeGroup,
        null
    )

    return streams
        .asSequence()
        .filter { it.addonName == expectedAddonName }
        .filter {
            // When requireSameRelease is set, only streams that KinoHubResume.sameRelease judges
            // to be the same release are kept.
            !requireSameRelease || KinoHubResume.sameRelease(
                expectedIdentity,
                KinoHubResume.identityOf(it)
            )
        }
        .mapNotNull { stream ->
            val streamUrl = stream.streamUrl
            val hasDifferentDirectUrl = !streamUrl.isNullOrBlank() && streamUrl != failedUrl
            // A stream qualifies if it has a new direct URL or can be resolved locally, meaning it
            // is already debrid-resolved, or it has no URL but is debrid-resolvable.
            val canResolveLocallyNow = stream.debridResolved ||
                ((streamUrl.isNullOrBlank()) && (stream.isDirectDebrid || stream.needsLocalDebridResolve()))
            if (!hasDifferentDirectUrl && !canResolveLocallyNow) return@mapNotNull null

            // The base score is 160 for a case-insensitive info hash match and 100 otherwise. A
            // matching name adds 40, filename 30, binge group 20, and expiring credentials 5. For
            // example, a hash, name and filename match scores 230, which beats a name-only match
            // at 140.
            var score = if (
                !expected.infoHash.isNullOrBlank() &&
                stream.effectiveInfoHash.equals(expected.infoHash, ignoreCase = true)
            ) {
                160
            } else {
                100
            }
            val streamName = stream.name?.takeIf { it.isNotBlank() } ?: stream.addonName
            if (!expected.streamName.isNullOrBlank() && streamName == expected.streamName) score += 40
            if (!expected.filename.isNullOrBlank() &&
                stream.behaviorHints?.filename == expected.filename
            ) score += 30
            if (!expected.bingeGroup.isNullOrBlank() &&
                stream.behaviorHints?.bingeGroup == expected.bingeGroup
            ) score += 20
            if (streamUrl != null && hasLikelyExpiringPlaybackCredentials(streamUrl)) score += 5
            // maxByOrNull keeps the first of equal scores, so list order breaks ties; if no stream
            // qualifies, the result is null.
            score to stream
        }
        .maxByOrNull { it.first }
        ?.second
}
