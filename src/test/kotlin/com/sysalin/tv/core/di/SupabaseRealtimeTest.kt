/*
 * Connects two realtime clients, both built by SupabaseModule.provideSupabaseClient, to the local
 * server and checks that a broadcast crosses between them. Both clients join channel
 * "watch-party:p1" under different presence keys. The host starts listening for "state" before
 * anything is subscribed. The guest then broadcasts one JSON object, and the host must receive
 * exactly that object within 30 seconds. tearDown stops LocalServers after the test, and the test
 * removes both clients' channels before it returns.
 */
package com.sysalin.tv.core.di

import com.sysalin.tv.domain.model.ServerConfiguration
import com.sysalin.tv.stubs.server.LocalServers
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.broadcastFlow
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The app's Supabase client (through its own socket factory) on the local realtime replacement. */
class SupabaseRealtimeTest {
    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun aBroadcastOnTheAppsClientReachesTheOtherMemberOfTheChannel() = runBlocking {
        val configuration = ServerConfiguration(backendUrl = LocalServers.start(), anonKey = "anon")
        // The provider is called twice with the same configuration, giving the host's and the
        // guest's realtime plugin.
        val (host, guest) = List(2) { SupabaseModule.provideSupabaseClient(configuration).realtime }
        val hostChannel = host.channel("watch-party:p1") { presence { key = "host" } }
        val guestChannel = guest.channel("watch-party:p1") { presence { key = "guest" } }
        // UNDISPATCHED runs the coroutine at once up to its first suspension, so the host is
        // already collecting "state" before either subscribe or the broadcast happens.
        val received = async(start = CoroutineStart.UNDISPATCHED) { hostChannel.broadcastFlow<JsonObject>("state").first() }

        withTimeout(30_000) {
            // Each subscribe suspends until its channel is subscribed, so the guest broadcasts
            // only after both members are in the channel.
            hostChannel.subscribe(blockUntilSubscribed = true)
            guestChannel.subscribe(blockUntilSubscribed = true)
            guestChannel.broadcast("state", JsonObject(mapOf("seq" to JsonPrimitive(1))))
            assertEquals(JsonObject(mapOf("seq" to JsonPrimitive(1))), received.await())
        }
        // This runs after the message has arrived, so it checks that the host's channel is still
        // subscribed and not only that it was subscribed briefly.
        assertEquals(RealtimeChannel.Status.SUBSCRIBED, hostChannel.status.value)
        host.removeAllChannels()
        guest.removeAllChannels()
    }
}
