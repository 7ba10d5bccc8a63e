package com.sysalin.tv.ui.screens.home

import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.util.parseEpisodeReleaseInstant
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

// Upper bound for a single planned wake-up; longer gaps are slept in chunks
// of this size and re-planned after each one.
const val CW_RELEASE_REFRESH_MAX_WAIT_MS = 15 * 60_000L

// Extra time added after a release instant before refreshing, so the
// release is already in the past when the refresh runs.
const val CW_RELEASE_REFRESH_MARGIN_MS = 1_000L

/**
 * Every instant at which "coming up next" may need to refresh: the release
 * times of unaired NextUp items plus the given no-NextUp recheck times.
 */
fun continueWatchingReleaseTimes(
    items: List<ContinueWatchingItem>,
    noNextUpRecheckTimes: Collection<Long>
): Sequence<Long> = sequence {
    items.asSequence()
        .filterIsInstance<ContinueWatchingItem.NextUp>()
        .filter { !it.info.hasAired }
        .mapNotNull { parseEpisodeReleaseInstant(it.info.released)?.toEpochMilli() }
        .forEach { yield(it) }
    noNextUpRecheckTimes.forEach { yield(it) }
}

/**
 * The earliest release moment strictly after [nowMs], or null if none pending.
 */
fun nextContinueWatchingReleaseMs(
    items: List<ContinueWatchingItem>,
    noNextUpRecheckTimes: Collection<Long>,
    nowMs: Long
): Long? = continueWatchingReleaseTimes(items, noNextUpRecheckTimes)
    .filter { it > nowMs }
    .minOrNull()

/**
 * True if any release moment fell inside the half-open window `(sinceMs,
 * nowMs]`.
 */
fun hasContinueWatchingReleaseSince(
    items: List<ContinueWatchingItem>,
    noNextUpRecheckTimes: Collection<Long>,
    sinceMs: Long,
    nowMs: Long
): Boolean = continueWatchingReleaseTimes(items, noNextUpRecheckTimes).any {
    // Half-open window: a release exactly at sinceMs was covered by the previous cycle, while one
    // exactly at nowMs counts.
    it > sinceMs && it <= nowMs
}

/**
 * Watches the continue-watching and upcoming items and schedules a refresh
 * shortly after the next pending release moment. [collectLatest] cancels the
 * current plan whenever the items change.
 */
fun HomeViewModel.observeContinueWatchingReleases() {
    viewModelScope.launch {
        _uiState
            .map { it.continueWatchingItems + it.upcomingItems }
            .distinctUntilChanged()
            .collectLatest { items ->
                while (true) {
                    // Re-read every pass so the release just refreshed is already in the past and
                    // is skipped.
                    val now = System.currentTimeMillis()
                    // With nothing pending the loop ends, and collectLatest waits for the items to
                    // change.
                    val next = nextContinueWatchingReleaseMs(
                        items, cwNoNextUpSeeds.values, now
                    ) ?: break
                    // Wake up a little after the release instant; far-away
                    // releases are waited for in capped steps and re-planned.
                    val planned = next - now + CW_RELEASE_REFRESH_MARGIN_MS
                    // Example: a release 40 minutes away gives planned = 2,401,000 ms, which is
                    // over the cap, so it sleeps 15 minutes, re-plans, and finally sleeps about 10
                    // minutes plus the margin.
                    if (planned > CW_RELEASE_REFRESH_MAX_WAIT_MS) {
                        delay(CW_RELEASE_REFRESH_MAX_WAIT_MS)
                        // Slept the cap, not the gap: re-plan without refreshing.
                        continue
                    }
                    delay(planned)
                    refreshContinueWatchingForRelease()
                }
            }
    }
}

/**
 * Catch-up check: if a release moment fell in `(cwLastCycleStartedAtMs, now]`,
 * triggers a continue-watching refresh.
 */
fun HomeViewModel.refreshContinueWatchingIfReleased() {
    val state = _uiState.value
    val items = state.continueWatchingItems + state.upcomingItems
    val now = System.currentTimeMillis()
    if (hasContinueWatchingReleaseSince(items, cwNoNextUpSeeds.values, cwLastCycleStartedAtMs, now)) {
        refreshContinueWatchingForRelease()
    }
}

/**
 * Stamps the cycle start before bumping the trigger, so the next catch-up check only counts
 * releases after this refresh and never repeats one already handled.
 */
private fun HomeViewModel.refreshContinueWatchingForRelease() {
    // Records when this refresh cycle started, then bumps the pipeline trigger.
    cwLastCycleStartedAtMs = System.currentTimeMillis()
    cwPipelineRefreshTrigger.value = cwPipelineRefreshTrigger.value + 1
}
