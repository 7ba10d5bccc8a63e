package com.sysalin.tv.core.party

object PartySync {
    const val PAUSED_TOLERANCE_MS = 500L
    const val NUDGE_START_MS = 250L
    const val NUDGE_STOP_MS = 80L
    const val NUDGE_FACTOR = 0.05f
    const val SEEK_THRESHOLD_MS = 1500L
    const val SEEK_NOTICE_MS = 2000L
    const val BEHIND_STEP_MS = 5000L

    /** Where ``playback``'s clock should be at wall-clock time ``nowMs``, clamped to the duration when known. */
    fun expectedPositionMs(playback: PartyPlayback, nowMs: Long, durationMs: Long = 0L): Long {
        val anchor = playback.positionMs
        // Elapsed time is floored at zero so a timestamp ahead of nowMs never moves the clock
        // backwards. Example: positionMs 10000, at 1000, nowMs 3000, rate 1.5 gives 13000.
        val raw = if (playback.paused) anchor else anchor + ((nowMs - playback.at).coerceAtLeast(0L) * playback.rate).toLong()
        val floored = raw.coerceAtLeast(0L)
        return if (durationMs > 0L) floored.coerceAtMost(durationMs) else floored
    }

    /** True when ``candidate`` should replace ``current`` as our playback target. */
    fun isNewer(candidate: PartyPlayback, current: PartyPlayback?): Boolean {
        if (current == null) return true
        if (candidate.seq != current.seq) return candidate.seq > current.seq
        // Equal seq is settled by memberId, null counting as empty. Identical ids return false, so
        // a repeat does not replace the current target.
        return (candidate.memberId ?: "") > (current.memberId ?: "")
    }

    /**
     * Correction needed to bring the local player from ``localPositionMs`` to
     * ``expectedPositionMs`` at ``playback``'s rate.
     */
    fun correction(
        localPositionMs: Long,
        expectedPositionMs: Long,
        playback: PartyPlayback,
        nudging: Boolean,
    ): PartyCorrection {
        val drift = localPositionMs - expectedPositionMs
        val absDrift = kotlin.math.abs(drift)
        if (playback.paused) {
            return if (absDrift > PAUSED_TOLERANCE_MS) {
                PartyCorrection.Seek(expectedPositionMs)
            } else {
                PartyCorrection.InSync
            }
        }
        // Hysteresis: nudging starts above 250 ms of drift but continues until drift falls to 80
        // ms, so the rate does not flap at one boundary.
        val threshold = if (nudging) NUDGE_STOP_MS else NUDGE_START_MS
        return when {
            absDrift > SEEK_THRESHOLD_MS -> PartyCorrection.Seek(expectedPositionMs)
            absDrift > threshold -> {
                // Ahead of the party slows to 95% of the party rate, behind speeds to 105%.
                // Example: rate 1.0, local ahead gives 0.95.
                val factor = if (drift > 0L) 1f - NUDGE_FACTOR else 1f + NUDGE_FACTOR
                PartyCorrection.Nudge(playback.rate * factor)
            }
            else -> PartyCorrection.InSync
        }
    }

    /** Host id if the host is present or the party is host-only; otherwise the first present member, or our own id. */
    fun coordinatorId(party: ActiveParty): String? {
        val alive = party.presence.keys + party.memberId
        val host = party.hostMemberId
        // A host-only party returns the host even when absent, which may be null.
        if ((host != null && host in alive) || party.hostOnly) return host
        val server = party.members.firstOrNull { it.id in alive }?.id
        return server ?: party.memberId
    }

    /** Classify a playback transition into a party action, or null. */
    fun actionOf(previous: PartyPlayback?, next: PartyPlayback): PartyAction? {
        if (previous == null || previous.waiting || next.waiting) return null
        if (previous.mediaKey != next.mediaKey) return null
        return when {
            previous.paused != next.paused -> if (next.paused) PartyAction.Paused else PartyAction.Resumed
            kotlin.math.abs(previous.rate - next.rate) > 0.01f -> PartyAction.Speed
            // Compares against where the previous state would have reached at next.at, without a
            // duration clamp.
            kotlin.math.abs(next.positionMs - expectedPositionMs(previous, next.at)) > SEEK_NOTICE_MS ->
                PartyAction.Seeked
            else -> null
        }
    }

    /** How an own seek to ``targetMs`` should be handled. */
    fun ownSeek(targetMs: Long, partyPositionMs: Long, behind: Boolean): OwnSeek = when {
        targetMs < partyPositionMs - SEEK_NOTICE_MS -> OwnSeek.Behind(targetMs)
        behind -> OwnSeek.CatchUp
        else -> OwnSeek.Blocked
    }

    /** Gap rounded to the nearest BEHIND_STEP_MS step, at least one step. */
    fun reportedGapMs(gapMs: Long): Long {
        // Example: 7400 rounds to 5000, 7500 to 10000; negative or zero gaps become 0 and are
        // raised to one step.
        val gap = (gapMs.coerceAtLeast(0L) + BEHIND_STEP_MS / 2) / BEHIND_STEP_MS * BEHIND_STEP_MS
        return gap.coerceAtLeast(BEHIND_STEP_MS)
    }

    /** Ids of members on the party's title who are loading or buffering, minus ``ignored``. */
    fun waitingMemberIds(party: ActiveParty, ignored: Set<String>): List<String> = party.presence.values
        .filter { it.mediaKey == party.media.key }
        .filter { it.status == PartyMemberStatus.Loading || it.status == PartyMemberStatus.Buffering }
        .map { it.memberId }
        .filter { it !in ignored }

    /** Rejoin only for small gaps while playing. */
    fun shouldRejoin(gapMs: Long, playing: Boolean): Boolean {
        return playing && gapMs <= REJOIN_GAP_MS
    }

    const val REJOIN_GAP_MS = 2_000L
}
