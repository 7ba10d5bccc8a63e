/*
 * Turns player and library activity into fire-and-forget HTTP GETs to every enabled addon that
 * supports the event. Public calls only queue an event and return at once. A single coroutine
 * takes events in order and looks up the installed addons. It then hands each matching addon a
 * delivery on that addon's own queue, keyed by base URL. Each queue has its own sender coroutine,
 * so one slow addon does not hold up the others.
 */
package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.core.streams.supportsResource
import com.sysalin.tv.data.mediaserver.ServerItemRef
import com.sysalin.tv.data.remote.api.AddonApi
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.repository.AddonRepository
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/** Video ids per `library` event batch. */
private const val LIBRARY_EVENT_VIDEOS_COUNT = 100

/** True if the addon declares a `player` or `library` resource. */
internal fun Addon.isTrackingAddon(): Boolean =
    resources.any { it.name == ADDON_PLAYER_RESOURCE || it.name == ADDON_LIBRARY_RESOURCE }

/**
 * Appends the resource, type, id and extra to the base URL; a query string on the base URL
 * is kept at the end.
 */
internal fun buildAddonEventUrl(
    baseUrl: String,
    resource: String,
    type: String,
    id: String,
    extra: List<Pair<String, String>>
): String {
    val trimmed = baseUrl.trimEnd(*charArrayOf())
    val queryIndex = trimmed.indexOf('?')
    val path = if (queryIndex >= 0) trimmed.substring(0, queryIndex).trimEnd(*charArrayOf()) else trimmed
    val query = if (queryIndex >= 0) trimmed.substring(queryIndex) else ""
    val extraJoined = extra.joinToString("&") { (key, value) ->
        "${encodeSegment(key)}=${encodeSegment(value)}"
    }
    return "$path/$resource/${encodeSegment(type)}/${encodeSegment(id)}/$extraJoined.json$query"
}

/**
 * URLEncoder form-encodes spaces as '+', so those become %20, e.g. "a b" gives "a%20b"; a literal
 * '+' is already %2B and is left alone.
 */
private fun encodeSegment(value: String): String =
    URLEncoder.encode(value, "UTF-8").replace("+", "%20")

/**
 * Collapse a batch of library video ids into the wire payload: drop blanks, distinct,
 * and cap each batch at [LIBRARY_EVENT_VIDEOS_COUNT] videos. An empty input yields no
 * batches.
 */
internal fun libraryVideoIdChunks(videoIds: Collection<String>): List<List<String>> =
    videoIds.filter { it.isNotBlank() }.distinct().chunked(LIBRARY_EVENT_VIDEOS_COUNT)

internal const val ADDON_LIBRARY_RESOURCE = "library"

internal const val ADDON_PLAYER_RESOURCE = "player"

@Singleton
class AddonEventDispatcher @Inject constructor(
    private val api: AddonApi,
    private val addonRepository: AddonRepository
) {
    /**
     * SupervisorJob keeps the router and the per-addon sender loops independent, so one child
     * failing does not cancel the rest.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Unlimited capacity lets the non-suspending public methods enqueue with trySend without
     * waiting.
     */
    private val events = Channel<AddonEvent>(Channel.UNLIMITED)
    /**
     * Only queueFor touches this plain map, and only from the single routing loop, so accesses are
     * sequential.
     */
    private val addonQueues = mutableMapOf<String, Channel<AddonDelivery>>()

    init {
        scope.launch {
            for (event in events) route(event)
        }
    }

    /**
     * A failing repository counts as no addons. Unlike route, this checks only the resource name,
     * not type or id.
     */
    suspend fun hasEnabledAddonFor(resource: String): Boolean =
        runCatching { addonRepository.getInstalledAddons().first() }
            .getOrDefault(emptyList())
            .any { addon -> addon.enabled && addon.resources.any { it.name == resource } }

    /**
     * Negative times are clamped, so -5 is sent as "0".
     */
    fun player(target: AddonPlayerEventTarget, action: AddonPlayerAction, currentTimeMs: Long, durationMs: Long) {
        dispatch(
            "player",
            target.type,
            target.videoId,
            listOf(
                "action" to action.wireValue,
                "currentTime" to currentTimeMs.coerceAtLeast(0L).toString(),
                "duration" to durationMs.coerceAtLeast(0L).toString()
            )
        )
    }

    fun library(type: String, id: String, action: AddonLibraryAction) {
        dispatch("library", type, id, listOf("action" to action.wireValue))
    }

    /**
     * Each chunk is a separate event with comma-joined ids: 250 distinct ids give events of 100,
     * 100 and 50, and no ids give none.
     */
    fun libraryVideos(type: String, id: String, action: AddonLibraryAction, videoIds: Collection<String>) {
        libraryVideoIdChunks(videoIds).forEach { chunk ->
            dispatch(
                "library",
                type,
                id,
                listOf(
                    "action" to action.wireValue,
                    "videoId" to chunk.joinToString(",")
                )
            )
        }
    }

    private fun dispatch(resource: String, type: String, id: String, extra: List<Pair<String, String>>) {
        // Events with a blank type or id, or with an id that ServerItemRef.isServerId accepts, are
        // dropped.
        if (type.isNotBlank() && id.isNotBlank() && !ServerItemRef.isServerId(id)) {
            events.trySend(AddonEvent(resource, type, id, extra))
        }
    }

    private suspend fun route(event: AddonEvent) {
        // Addons are read when the event is routed, not when it was dispatched.
        val addons = runCatching { addonRepository.getInstalledAddons().first() }.getOrDefault(emptyList())
        addons
            .filter { it.enabled && supportsResource(it, event.resource, event.type, event.id) }
            .distinctBy { it.baseUrl }
            .forEach { addon ->
                queueFor(addon.baseUrl).trySend(
                    AddonDelivery(
                        addonId = addon.id,
                        resource = event.resource,
                        url = buildAddonEventUrl(addon.baseUrl, event.resource, event.type, event.id, event.extra)
                    )
                )
            }
    }

    /**
     * Creating a queue also starts its sender, so deliveries to one base URL go out one at a time
     * in routing order.
     */
    private fun queueFor(baseUrl: String): Channel<AddonDelivery> =
        addonQueues.getOrPut(baseUrl) {
            Channel<AddonDelivery>(Channel.UNLIMITED).also { queue ->
                scope.launch {
                    for (delivery in queue) send(delivery)
                }
            }
        }

    private suspend fun send(delivery: AddonDelivery) {
        runCatching {
            withTimeout(EVENT_TIMEOUT_MS) {
                // The body is closed to release the connection. The response content is otherwise
                // ignored.
                api.sendEvent(delivery.url).body()?.close()
            }
        }.onFailure { error ->
            // Timeouts and request errors are only logged; real cancellation is propagated.
            if (error is CancellationException && error !is TimeoutCancellationException) throw error
            Log.w(TAG, "${delivery.addonId} ${delivery.resource} event failed", error)
        }
    }

    private companion object {
        const val TAG = "AddonEvents"
        /**
         * Limits each delivery, covering the request and closing the body.
         */
        const val EVENT_TIMEOUT_MS = 10_000L
    }
}
