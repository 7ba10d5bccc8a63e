/*
 * Unit-tests the sync rules in PartySync and the PartyClock. These are pure calculations with no
 * server and no real clock. The party helper builds a three-member party, with members host, a and
 * b in that server order. Only the members named in present have presence, and all of them are on
 * the same film. The tests cover coordinator choice, the members a coordinator waits for, expected
 * position and drift correction, ordering of playback states, and clock offset estimation from
 * round-trip samples.
 */
package com.sysalin.tv.core.party

import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TestTimeSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PartySyncTest {
    private val media = PartyMedia(type = "movie", metaId = "tt1", title = "Film")

    /**
     * me becomes the local memberId. The members list is always host, a, b, and hostMemberId is
     * always "host".
     */
    private fun party(
        me: String,
        present: Map<String, PartyMemberStatus>,
        hostOnly: Boolean = false,
    ) = ActiveParty(
        id = "p1",
        code = "ABCDEF",
        memberId = me,
        hostMemberId = "host",
        members = listOf("host", "a", "b").map { PartyMember(it, it) },
        presence = present.mapValues { (id, status) -> PartyPresence(id, status, media.key) },
        media = media,
        maxMembers = 3,
        connected = true,
        hostOnly = hostOnly,
    )

    @Test
    fun theCoordinatorIsThePresentHostElseTheFirstPresentMemberAndWaitsOnlyForLoadersOnTheTitle() {
        val ready = PartyMemberStatus.Ready
        assertEquals("host", PartySync.coordinatorId(party("b", mapOf("host" to ready, "a" to ready))))
        // Without the host, the first present member in server order coordinates.
        assertEquals("a", PartySync.coordinatorId(party("b", mapOf("a" to ready))))
        // A host-only party keeps the absent host as coordinator: nobody else pauses for loaders.
        assertEquals("host", PartySync.coordinatorId(party("b", mapOf("a" to ready), hostOnly = true)))

        val loading = party(
            "host",
            mapOf("a" to PartyMemberStatus.Buffering, "b" to PartyMemberStatus.Loading, "host" to ready),
        )
        // a is buffering on this title, b is ignored by the caller, and the ready host is not
        // waiting, so only a remains.
        assertEquals(listOf("a"), PartySync.waitingMemberIds(loading, ignored = setOf("b")))
        // a is moved to a different media key. It is no longer waited for, and b now counts
        // because nothing is ignored.
        val elsewhere = loading.copy(presence = loading.presence + ("a" to PartyPresence("a", PartyMemberStatus.Loading, "series|x|1|1")))
        assertEquals(listOf("b"), PartySync.waitingMemberIds(elsewhere, emptySet()))
    }

    @Test
    fun driftIsNudgedWithHysteresisAndSeekedWhenLargeAndTheClockKeepsItsFastestSample() {
        val playing = PartyPlayback(seq = 1, paused = false, positionMs = 10_000, rate = 1f, at = 1_000)
        // Playing at rate 1 from 10,000 ms at time 1,000: at time 4,000 the position is 10,000 +
        // 3,000 × 1 = 13,000 ms.
        assertEquals(13_000L, PartySync.expectedPositionMs(playing, nowMs = 4_000))
        // 200 ms ahead with no nudge running is within tolerance.
        assertEquals(PartyCorrection.InSync, PartySync.correction(10_200, 10_000, playing, nudging = false))
        // 300 ms ahead starts a nudge, slowing down to 0.95.
        assertEquals(PartyCorrection.Nudge(0.95f), PartySync.correction(10_300, 10_000, playing, nudging = false))
        // Once nudging, it goes on until the drift is under 80 ms.
        assertEquals(PartyCorrection.Nudge(1.05f), PartySync.correction(9_900, 10_000, playing, nudging = true))
        // A 2,000 ms drift is too large to nudge, so it seeks to the 10,000 ms target.
        assertEquals(PartyCorrection.Seek(10_000), PartySync.correction(12_000, 10_000, playing, nudging = true))
        // When paused, even a 600 ms drift is corrected by seeking, not by nudging.
        assertEquals(PartyCorrection.Seek(10_000), PartySync.correction(10_600, 10_000, playing.copy(paused = true), false))
        // Equal sequence numbers are settled by member id, never by arrival order.
        assertTrue(PartySync.isNewer(playing.copy(memberId = "b"), playing.copy(memberId = "a")))
        // A state is not newer than an identical one, so re-receiving it changes nothing.
        assertFalse(PartySync.isNewer(playing.copy(memberId = "a"), playing.copy(memberId = "a")))

        val time = TestTimeSource()
        val clock = PartyClock(time) { 0L }
        val slow = clock.mark()
        time += 200.milliseconds
        // 200 ms round trip: the clock reads the 50,000 sample plus half the trip, 50,100.
        clock.addSample(50_000, slow)
        assertEquals(50_100L, clock.nowMs())
        val fast = clock.mark()
        time += 40.milliseconds
        // The 40 ms round trip gives 60,000 + 20 = 60,020 at the moment of the sample.
        clock.addSample(60_000, fast)
        val slower = clock.mark()
        time += 300.milliseconds
        clock.addSample(90_000, slower)
        // The 300 ms sample is dropped; time runs on from the 40 ms one.
        assertEquals(60_020L + 300, clock.nowMs())
    }
}
