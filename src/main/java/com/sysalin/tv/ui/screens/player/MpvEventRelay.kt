/*
 * Forwards MPV property, event and log callbacks to a PlayerRuntimeController, but only while this
 * relay is active and its epoch still equals controller.mpvEventRelayEpoch. A relay whose epoch is
 * superseded, or whose flag is cleared, goes silent without being unregistered. Except for the
 * track-list staleness mark, work is launched on controller.scope, and the coroutine checks both
 * conditions again, because the relay can be retired between the callback and the coroutine
 * starting.
 */
package com.sysalin.tv.ui.screens.player

import `is`.xyz.mpv.MPV
import `is`.xyz.mpv.MPVNode
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

class MpvEventRelay(
    private val controller: PlayerRuntimeController,
    private val epoch: Long
) : MPV.EventObserver, MPV.LogObserver {
    /**
     * Nothing in this class clears it; once false, every callback returns without forwarding.
     */
    val active = AtomicBoolean(true)
    override fun eventProperty(property: String) {
        if (!active.get() || epoch != controller.mpvEventRelayEpoch) return
        // Only track-list, sid and sub-text trigger work; any other property name falls through
        // silently.
        when (property) {
            "track-list" -> controller.markMpvTracksStale()
            "sid", "sub-text" -> controller.scope.launch {
                if (active.get() && epoch == controller.mpvEventRelayEpoch) {
                    controller.syncMpvStyledSubtitles()
                }
            }
        }
    }

    override fun eventProperty(property: String, value: Long) {
        Unit
    }

    override fun eventProperty(property: String, value: Double) {
        Unit
    }

    override fun eventProperty(property: String, value: Boolean) {
        Unit
    }

    /**
     * Repeats the sid/sub-text path, so subtitle styling resyncs whether MPV reports the change
     * with or without a string value.
     */
    override fun eventProperty(property: String, value: String) {
        if (!active.get() || epoch != controller.mpvEventRelayEpoch) return
        if (property == "sid" || property == "sub-text") {
            controller.scope.launch {
                if (active.get() && epoch == controller.mpvEventRelayEpoch) {
                    controller.syncMpvStyledSubtitles()
                }
            }
        }
    }

    override fun eventProperty(property: String, value: MPVNode) {
        Unit
    }

    /**
     * Every MPV event id is passed on unfiltered; the controller decides which ones matter.
     */
    override fun event(eventId: Int, data: MPVNode) {
        if (!active.get() || epoch != controller.mpvEventRelayEpoch) return
        controller.scope.launch {
            if (active.get() && epoch == controller.mpvEventRelayEpoch) {
                controller.onMpvEvent(eventId, data)
            }
        }
    }

    override fun logMessage(prefix: String, level: Int, text: String) {
        if (!active.get() || epoch != controller.mpvEventRelayEpoch) return
        controller.scope.launch {
            if (active.get() && epoch == controller.mpvEventRelayEpoch) {
                controller.onMpvLogLine(prefix, level, text)
            }
        }
    }
}
