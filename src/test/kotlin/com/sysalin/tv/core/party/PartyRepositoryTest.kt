package com.sysalin.tv.core.party

import com.sysalin.tv.core.auth.TestAccount
import com.sysalin.tv.core.sync.SyncClientIdentity
import com.sysalin.tv.data.local.MemberCatalogStorage
import com.sysalin.tv.data.remote.supabase.AvatarRepository
import com.sysalin.tv.domain.model.ServerConfiguration
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.realtime.realtime
import io.github.jan.supabase.storage.Storage
import io.github.jan.supabase.storage.storage
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Host and guest repositories over one MockWebServer standing in for the PostgREST RPCs; the
 * realtime broadcasts a guest would receive are handed to onMessage directly.
 */
@RunWith(RobolectricTestRunner::class)
class PartyRepositoryTest {
    private val server = MockWebServer()
    private val calls = Collections.synchronizedList(mutableListOf<Pair<String, JsonObject>>())
    private val replies = ConcurrentHashMap<String, String>()
    private lateinit var url: String
    private lateinit var account: TestAccount

    private val film = PartyMedia(type = "movie", metaId = "tt1", title = "Film")

    @Before
    fun setUp() = runBlocking {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val fn = request.path.orEmpty().substringBefore('?').removePrefix("/rest/v1/rpc/")
                val body = request.body.readUtf8()
                calls += fn to (if (body.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(body).jsonObject)
                val reply = replies[fn] ?: return MockResponse().setResponseCode(404)
                return MockResponse().setHeader("Content-Type", "application/json").setBody(reply)
            }
        }
        server.start()
        url = server.url("/").toString().trimEnd('/')
        account = TestAccount(url)
        account.signIn("user-1")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun aHostStartsAPartyAndASecondClientPreviewsItAndJoinsByCode() = runBlocking {
        val host = repository()
        replies["watch_party_create"] = snapshot(me = "m-host", "m-host" to "Host")
        assertNull(host.create(film.copy(source = PartySource(infoHash = "abc", fileIdx = 1))))
        val hostParty = host.state.value.party!!
        assertTrue(hostParty.isHost)
        assertEquals("ABCDEF", hostParty.code)
        val create = awaitCall("watch_party_create")
        assertEquals("tt1", create["p_media"]!!.jsonObject["meta_id"]!!.jsonPrimitive.content)
        assertEquals("abc", create["p_media"]!!.jsonObject["source"]!!.jsonObject["info_hash"]!!.jsonPrimitive.content)

        val guest = repository()
        replies["watch_party_preview"] =
            """{"media":{"type":"movie","meta_id":"tt1","title":"Film"},"host":{"id":"m-host","display_name":"Host"},"members":1,"max_members":3}"""
        val preview = guest.preview("abc-def")
        assertEquals("ABCDEF", awaitCall("watch_party_preview")["p_code"]!!.jsonPrimitive.content)
        assertEquals("Film", preview.media?.title)
        assertFalse(preview.isFull)

        // A full party is refused and leaves the guest outside.
        replies["watch_party_join"] = """{"error":"party_full"}"""
        assertEquals(PartyError.Full, guest.join("abcdef"))
        assertNull(guest.state.value.party)

        replies["watch_party_join"] = snapshot(me = "m-guest", "m-host" to "Host", "m-guest" to "Guest")
        assertNull(guest.join("abc def"))
        val guestParty = guest.state.value.party!!
        assertFalse(guestParty.isHost)
        assertEquals(listOf("Host", "Guest"), guestParty.members.map { it.displayName })
        assertEquals(film.key, guestParty.media.key)
    }

    @Test
    fun theHostsPauseIsPersistedAndReachesTheGuestsPlayback() = runBlocking {
        val host = started("m-host")
        host.publishPlayback(paused = true, positionMs = 5_000, rate = 8f)
        // Persisted once, after the debounce, with the rate clamped to 4.
        val persisted = awaitCall("watch_party_update")["p_playback"]!!.jsonObject
        assertTrue(persisted["paused"]!!.jsonPrimitive.boolean)
        assertEquals(1L, persisted["seq"]!!.jsonPrimitive.long)
        assertEquals(4f, persisted["rate"]!!.jsonPrimitive.float)
        assertEquals(film.key, persisted["media_key"]!!.jsonPrimitive.content)

        val guest = started("m-guest")
        val notice = async(start = CoroutineStart.UNDISPATCHED) { guest.notices.first() }
        guest.onMessage("state", playback(seq = 1, paused = false, positionMs = 1_000))
        guest.onMessage("state", playback(seq = 2, paused = true, positionMs = 5_000))
        assertEquals(PartyNotice("Host", PartyAction.Paused, 5_000, 1f), withTimeout(5_000) { notice.await() })
        // An older state arriving late is ignored.
        guest.onMessage("state", playback(seq = 1, paused = false, positionMs = 1_000))
        assertEquals(2L, guest.playback.value?.seq)
        assertTrue(guest.playback.value!!.paused)
    }

    @Test
    fun aGuestFollowsAMediaSwitchAndHostOnlyControlThenLeavesWhenKicked() = runBlocking {
        val guest = started("m-guest")
        val events = mutableListOf<PartyEvent>()
        val collector = launch(start = CoroutineStart.UNDISPATCHED) { guest.events.toList(events) }

        val episode = """{"type":"series","meta_id":"tt2","season":1,"episode":2,"title":"Show"}"""
        guest.onMessage("media", Json.parseToJsonElement("""{"media":$episode}""").jsonObject)
        assertEquals("series|tt2|1|2", guest.state.value.party?.media?.key)

        guest.onMessage("control", Json.parseToJsonElement("""{"host_only":true}""").jsonObject)
        assertTrue(guest.state.value.party!!.hostOnly)
        // In a host-only party another guest's state is not followed.
        guest.onMessage("state", playback(seq = 5, paused = true, positionMs = 0, member = "m-other", key = "series|tt2|1|2"))
        assertNull(guest.playback.value)

        guest.onMessage("member_left", Json.parseToJsonElement("""{"member_id":"m-guest","reason":"removed"}""").jsonObject)
        awaitUntil { guest.state.value.party == null }
        awaitUntil { events.size == 3 }
        collector.cancel()
        assertEquals("Show", (events[0] as PartyEvent.MediaChanged).media.title)
        assertEquals(listOf(PartyEvent.ControlChanged(true), PartyEvent.Removed), events.drop(1))
    }

    @Test
    fun theHostKicksRollsBackAnUnconfirmedSettingAndEndsOnlyWhenTheServerAgrees() = runBlocking {
        val host = started("m-host", "m-guest" to "Guest")
        replies["watch_party_remove_member"] = snapshot(me = "m-host", "m-host" to "Host")
        host.removeMember("m-guest")
        assertEquals("m-guest", awaitCall("watch_party_remove_member")["p_member_id"]!!.jsonPrimitive.content)
        awaitUntil { host.state.value.party?.members?.size == 1 }

        // No answer from the server: the optimistic host-only switch is undone.
        host.setHostOnly(true)
        awaitCall("watch_party_set_host_only")
        awaitUntil { host.state.value.party?.hostOnly == false }

        replies["watch_party_end"] = """{"error":"not_host"}"""
        host.end()
        awaitCall("watch_party_end")
        delay(200)
        assertTrue(host.state.value.party != null)
        replies["watch_party_end"] = """{"ok":true}"""
        calls.clear()
        host.end()
        awaitCall("watch_party_end")
        awaitUntil { host.state.value.party == null }
    }

    @Test
    fun aServerWithWatchPartyOffEndsThePartyAndRefusesNewOnes() = runBlocking {
        val host = started("m-host")
        replies["watch_party_enabled"] = "false"
        host.refreshAvailability()
        awaitUntil { !host.available.value && host.state.value.party == null }
        assertEquals(PartyError.Unavailable, host.create(film))
    }

    private fun repository(): PartyRepository {
        val client = createSupabaseClient(url, "anon") {
            install(Postgrest)
            install(Realtime)
            install(Storage)
        }
        val context = account.context
        return PartyRepository(
            PartyApi(client.postgrest),
            client.realtime,
            account.authManager,
            account.profiles.profileManager,
            AvatarRepository(client.postgrest, client.storage, MemberCatalogStorage(context)),
            SyncClientIdentity(context),
            ServerConfiguration(backendUrl = url, anonKey = "anon"),
        )
    }

    /** A repository already in the party as [me], the host being "m-host" ("Host"). */
    private suspend fun started(me: String, vararg others: Pair<String, String>): PartyRepository {
        val repository = repository()
        val members = arrayOf("m-host" to "Host", *others) +
            (if (me != "m-host") arrayOf(me to "Me") else emptyArray())
        replies["watch_party_join"] = snapshot(me, *members)
        replies["watch_party_update"] = snapshot(me, *members)
        assertNull(repository.join("ABCDEF"))
        calls.clear()
        return repository
    }

    private fun snapshot(me: String, vararg members: Pair<String, String>): String =
        """{"party":{"id":"p1","code":"ABCDEF","host_member_id":"m-host","host_only":false,
        "media":{"type":"movie","meta_id":"tt1","title":"Film"},"max_members":3},
        "members":[${members.joinToString { (id, name) -> """{"id":"$id","display_name":"$name"}""" }}],
        "member_id":"$me","server_time_ms":1000}"""

    private fun playback(
        seq: Long,
        paused: Boolean,
        positionMs: Long,
        member: String = "m-host",
        key: String = film.key,
    ): JsonObject = Json.parseToJsonElement(
        """{"seq":$seq,"member_id":"$member","paused":$paused,"position_ms":$positionMs,"rate":1.0,"at":1000,"media_key":"$key"}""",
    ).jsonObject

    private suspend fun awaitCall(fn: String): JsonObject = withTimeout(5_000) {
        var found: JsonObject? = null
        while (found == null) {
            found = synchronized(calls) { calls.firstOrNull { it.first == fn }?.second }
            if (found == null) delay(20)
        }
        found
    }

    private suspend fun awaitUntil(condition: () -> Boolean) = withTimeout(5_000) {
        while (!condition()) delay(20)
    }
}
