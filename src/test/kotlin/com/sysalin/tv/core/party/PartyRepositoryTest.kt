/*
 * Runs watch parties end to end against LocalServers, which setUp starts and tearDown stops, with
 * each member built by member() as a separate signed-in device. The first test follows one party
 * through its lifecycle: creation, preview and join by a code typed in several formats, filling
 * the party, playback and media updates, host-only mode, a refused end by a guest, a removal, and
 * the end of the party. Along the way it checks the state, playback, notices and events flows that
 * guests observe. The second test switches the server's watch-party flag off and on. It also cuts
 * the backend to check that a host-only change with no reply is rolled back.
 */
package com.sysalin.tv.core.party

import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.stubs.server.LocalServers
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Host and guests as separate devices, each with its own Supabase client, account and device id,
 * on the local backend (LocalServers): the watch_party_* RPCs and the party's realtime channel.
 */
@RunWith(RobolectricTestRunner::class)
class PartyRepositoryTest {
    private lateinit var url: String
    /**
     * Lazy, so the profile stores are created inside the test rather than when the class is
     * constructed.
     */
    private val profiles by lazy { LocalStoreTestProfiles() }
    private val film = PartyMedia(type = "movie", metaId = "tt1", title = "Film")

    @Before
    fun setUp() {
        url = LocalServers.start()
    }

    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun aGuestJoinsByCodeFollowsTheHostsPauseAndMediaUntilKickedAndTheHostEndsTheParty() = runBlocking {
        val host = member()
        // create and join return null on success and a PartyError otherwise. The torrent source
        // set here is what the guest's preview reports below.
        assertNull(host.create(film.copy(source = PartySource(infoHash = "abc", fileIdx = 1))))
        val hostParty = host.state.value.party!!
        assertTrue(hostParty.isHost)

        val guest = member()
        // The code is sent lowercased and split into dashed groups of three, for example "ABCDEF"
        // becomes "abc-def", so preview has to normalise what the user types.
        val preview = guest.preview(hostParty.code.lowercase().chunked(3).joinToString("-"))
        assertEquals("abc", preview.media?.source?.infoHash)
        assertFalse(preview.isFull)
        // Here the code is split by spaces instead, for example "ABC DEF", and join still has to
        // accept it.
        assertNull(guest.join(hostParty.code.chunked(3).joinToString(" ")))
        val guestParty = guest.state.value.party!!
        assertFalse(guestParty.isHost)
        // Members come back in join order, the host first.
        assertEquals(listOf(hostParty.memberId, guestParty.memberId), guestParty.members.map { it.id })
        awaitUntil { host.state.value.party?.connected == true && guest.state.value.party?.connected == true }

        val events = CopyOnWriteArrayList<PartyEvent>()
        // Started UNDISPATCHED so the guest's events are being collected before the third member
        // joins. Events from before this point, such as the guest's own join, are never recorded.
        val collector = launch(start = CoroutineStart.UNDISPATCHED) { guest.events.collect { events += it } }
        // A third member fills the party; a fourth is refused.
        val third = member()
        assertNull(third.join(hostParty.code))
        // Host, guest and third member make three, and the new device is refused with Full.
        assertEquals(PartyError.Full, member().join(hostParty.code))
        val thirdName = third.state.value.party!!.let { it.member(it.memberId)!!.displayName }

        // This first publish becomes seq 1 on the guest. The test waits for it so the next publish
        // is the one the notice reports.
        host.publishPlayback(paused = false, positionMs = 1_000, rate = 1f)
        awaitUntil { guest.playback.value?.seq == 1L }
        // The notice collector is registered before the pause is published, so that notice cannot
        // be missed.
        val notice = async(start = CoroutineStart.UNDISPATCHED) { guest.notices.first() }
        host.publishPlayback(paused = true, positionMs = 5_000, rate = 8f)
        val hostName = guestParty.member(hostParty.memberId)!!.displayName
        // The notice carries the host's display name, Paused, the 5,000 ms position, and the rate
        // 8 reduced to 4.
        assertEquals(PartyNotice(hostName, PartyAction.Paused, 5_000, 4f), withTimeout(10_000) { notice.await() })
        assertTrue(guest.playback.value!!.paused)
        // The server keeps the last state after the debounce, the rate clamped to 4.
        val persisted = withTimeout(10_000) {
            var playback: PartyPlayback? = null
            while (playback?.seq != 2L) {
                delay(100)
                playback = host.api.heartbeat(hostParty.id, host.deviceId()).party?.playback
            }
            playback!!
        }
        assertEquals(listOf(true, 4f, film.key), listOf(persisted.paused, persisted.rate, persisted.mediaKey))

        val episode = PartyMedia(type = "series", metaId = "tt2", season = 1, episode = 2, title = "Show")
        host.publishMedia(episode, positionMs = 0)
        // The media key is type|metaId|season|episode, so the episode becomes "series|tt2|1|2".
        awaitUntil { guest.state.value.party?.media?.key == "series|tt2|1|2" }
        host.setHostOnly(true)
        awaitUntil { guest.state.value.party?.hostOnly == true }

        // Only the host ends the party: the server refuses the guest, who stays in.
        guest.end()
        // A refusal does not change any state the test can wait on, so it waits a fixed 300 ms
        // before checking that the guest is still in the party.
        delay(300)
        assertNotNull(guest.state.value.party)
        host.removeMember(guestParty.memberId)
        // Once the guest is removed, the host sees only itself and the third member.
        awaitUntil { guest.state.value.party == null && host.state.value.party?.members?.size == 2 }
        assertEquals(PartyError.Removed, guest.join(hostParty.code))

        host.end()
        awaitUntil { host.state.value.party == null && third.state.value.party == null }
        // Once the party has ended, the server no longer finds it by its code.
        assertEquals("party_not_found", guest.preview(hostParty.code).error)
        collector.cancel()
        // The guest saw only the third member's join, the media change, the host-only switch and
        // its own removal. Playback changes reach it through notices, not through events.
        assertEquals(
            listOf(PartyEvent.MemberJoined(thirdName), PartyEvent.MediaChanged(episode), PartyEvent.ControlChanged(true), PartyEvent.Removed),
            events,
        )
    }

    @Test
    fun aServerWithWatchPartyOffEndsThePartyAndAnUnconfirmedSettingIsUndone() = runBlocking {
        val host = member()
        assertNull(host.create(film))
        // Flipping this server flag only takes effect on the client when refreshAvailability asks
        // again.
        LocalServers.watchPartyEnabled = false
        host.refreshAvailability()
        awaitUntil { !host.available.value && host.state.value.party == null }
        assertEquals(PartyError.Unavailable, host.create(film))

        LocalServers.watchPartyEnabled = true
        host.refreshAvailability()
        awaitUntil { host.available.value }
        assertNull(host.create(film))
        // With no answer from the backend the optimistic host-only switch is undone.
        val hostOnly = CopyOnWriteArrayList<Boolean?>()
        // Unconfined collects each state on the emitting thread as it is emitted, so the brief
        // optimistic true is recorded before it is undone.
        val watcher = launch(Dispatchers.Unconfined) { host.state.collect { hostOnly += it.party?.hostOnly } }
        // Stopping the servers leaves the host-only request without any answer.
        LocalServers.stop()
        host.setHostOnly(true)
        // Passes only if true was seen at some point and false is the most recent value, meaning
        // the switch was applied first and then reverted.
        awaitUntil { true in hostOnly && hostOnly.last() == false }
        watcher.cancel()
    }

    /**
     * Each call makes a new account, client and device id on the same backend.
     */
    private suspend fun member() = partyMember(url, profiles)

    /**
     * Checks the condition every 20 ms. If it is still false after 10 seconds, withTimeout fails
     * the test.
     */
    private suspend fun awaitUntil(condition: () -> Boolean) = withTimeout(10_000) {
        while (!condition()) delay(20)
    }
}
