/*
 * Drives PluginSyncScheduler under runTest's virtual time. The fake pull records the profile, the
 * generation and PluginSyncProfile.current(), then suspends on release, so the test decides when
 * each pull finishes. runCurrent runs whatever work is ready at that point. The trace shows three
 * rules. Repeated requests for one profile during a pull collapse into one rerun. A request for
 * another profile replaces the running pull, calls onReplace, and drops the first profile's
 * pending rerun.
 */
package com.sysalin.tv.core.sync

import com.sysalin.tv.data.local.PluginSyncProfile
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class PluginSyncSchedulerTest {

    @Test
    fun requestsForOneProfileCoalesceAndAnotherProfileReplacesTheRunningPull() = runTest {
        val pulls = mutableListOf<Triple<Int, Int, Int?>>()
        // UNLIMITED capacity means send never suspends the test, even before a pull is waiting.
        val release = Channel<Unit>(Channel.UNLIMITED)
        var generation = 0
        var replaced = 0
        val scheduler = PluginSyncScheduler(
            scope = this,
            onReplace = { replaced++ },
            currentGeneration = { generation },
        ) { profileId, gen ->
            pulls += Triple(profileId, gen, PluginSyncProfile.current())
            release.receive()
        }

        scheduler.enqueue(1)
        runCurrent()
        generation = 5
        scheduler.enqueue(1)
        scheduler.enqueue(1)
        runCurrent()
        assertEquals(listOf(Triple(1, 0, 1)), pulls)

        // Two requests during the pull give one rerun, with the generation of the first request.
        release.send(Unit)
        runCurrent()
        release.send(Unit)
        runCurrent()
        // The two requests made while generation was 5 produced a single rerun, and it still
        // recorded generation 0.
        assertEquals(listOf(Triple(1, 0, 1), Triple(1, 0, 1)), pulls)

        // This starts a third pull of profile 1, the next request queues a rerun, and the request
        // for profile 2 replaces both.
        scheduler.enqueue(1)
        runCurrent()
        scheduler.enqueue(1)
        scheduler.enqueue(2)
        runCurrent()
        release.send(Unit)
        runCurrent()

        // Profile 2 replaced the running pull of profile 1 and dropped its pending rerun.
        assertEquals(1, replaced)
        assertEquals(listOf(1, 1, 1, 2), pulls.map { it.first })
        // Profile 2's pull reads the generation at that time, 5, and runs as profile 2.
        assertEquals(Triple(2, 5, 2), pulls.last())
    }
}
