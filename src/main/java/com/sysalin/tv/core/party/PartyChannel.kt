/*
 * Connects one party member to a private realtime channel and passes a fixed set of broadcast
 * events, presence changes and connection status to caller callbacks. open builds the channel,
 * starts collector coroutines in the caller's scope and then subscribes. send and track do nothing
 * unless the channel is currently subscribed. close cancels the collectors and removes the
 * channel, so open must come before any send or track has effect.
 */
package com.sysalin.tv.core.party

import io.github.jan.supabase.realtime.Presence
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.broadcastFlow
import io.github.jan.supabase.realtime.channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.serialization.json.JsonObject

/**
 * Thin wrapper around a single Supabase Realtime channel for one party.
 *
 * Broadcast flows are subscribed before the channel joins so no early message
 * is missed.
 */
class PartyChannel(
    private val realtime: Realtime,
    private val partyId: String,
    private val memberId: String,
) {
    /**
     * Null before open and after close; send, track and close all return early while it is null.
     */
    private var channel: RealtimeChannel? = null
    /**
     * Holds one collector per entry in EVENTS plus one presence and one status collector, so
     * eleven jobs with the nine events listed.
     */
    private var jobs: List<Job> = emptyList()

    val isConnected: Boolean
        get() = channel?.status?.value == RealtimeChannel.Status.SUBSCRIBED

    /**
     * Join `watch-party:{id}`. [onMessage] receives the event name and its JSON payload.
     */
    suspend fun open(
        scope: CoroutineScope,
        onMessage: (event: String, payload: JsonObject) -> Unit,
        onPresence: (joins: Map<String, Presence>, leaves: Map<String, Presence>) -> Unit,
        onConnected: (Boolean) -> Unit,
    ) {
        val topic = "watch-party:$partyId"
        val realtimeChannel = realtime.channel(topic) {
            isPrivate = true
            broadcast {
                // Own broadcasts are not echoed back, so onMessage only sees events from other
                // members.
                receiveOwnBroadcasts = false
                acknowledgeBroadcasts = false
            }
            // This member's presence entries are keyed by memberId.
            presence { key = memberId }
        }
        channel = realtimeChannel

        val newJobs = EVENTS.map { event ->
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                realtimeChannel.broadcastFlow<JsonObject>(event).collect { payload ->
                    onMessage(event, payload)
                }
            }
        }
        val presenceJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            realtimeChannel.presenceChangeFlow().collect { change ->
                onPresence(change.joins, change.leaves)
            }
        }
        val statusJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            realtimeChannel.status.collect { status ->
                onConnected(status == RealtimeChannel.Status.SUBSCRIBED)
            }
        }
        jobs = newJobs + presenceJob + statusJob

        yield()
        // Returns without waiting for the join; onConnected reports true once status becomes
        // SUBSCRIBED.
        realtimeChannel.subscribe(blockUntilSubscribed = false)
    }

    suspend fun send(event: String, payload: JsonObject) {
        val realtimeChannel = channel ?: return
        // Events sent before the join completes or after the status leaves SUBSCRIBED are dropped,
        // not queued.
        if (realtimeChannel.status.value != RealtimeChannel.Status.SUBSCRIBED) return
        realtimeChannel.broadcast(event, payload)
    }

    suspend fun track(payload: JsonObject) {
        val realtimeChannel = channel ?: return
        if (realtimeChannel.status.value != RealtimeChannel.Status.SUBSCRIBED) return
        realtimeChannel.track(payload)
    }

    suspend fun close() {
        // Cancelling collectors first stops callbacks before the channel goes away.
        jobs.forEach { it.cancel() }
        jobs = emptyList()
        val realtimeChannel = channel ?: return
        channel = null
        // Removal failures are swallowed so close always finishes with channel already cleared.
        runCatching { realtime.removeChannel(realtimeChannel) }
    }

    private companion object {
        // Broadcast events forwarded to onMessage.
        val EVENTS = listOf(
            "state",
            "state_request",
            "status",
            "control",
            "member_joined",
            "member_left",
            "ended",
            "media",
            "stream",
        )
    }
}
