/*
 * Builds the rows of the player's debug overlay. When a PlayerSnapshot is given, sample turns its
 * buffer, bitrate, dropped-frame, size and native-heap numbers into rows, grading buffer and
 * dropped frames by thresholds. The JVM heap row is always added, and a low-memory row is added
 * when the system reports low memory.
 */
package com.sysalin.tv.ui.screens.player

import android.app.ActivityManager
import android.content.Context
import java.util.Locale

enum class DebugStatSeverity { NORMAL, WARNING, DANGER }

/** One row of the debug overlay. */
data class DebugStat(
    val label: String,
    val value: String,
    val severity: DebugStatSeverity = DebugStatSeverity.NORMAL,
)

/** Player numbers taken once a second; -1 (or null) means unknown. */
data class PlayerSnapshot(
    val bufferedAheadMs: Long,
    val videoBitrateKbps: Int,
    val audioBitrateKbps: Int,
    val durationMs: Long,
    val droppedFrames: Int,
    val fileSizeBytes: Long?,
    val nativeHeapBytes: Long?,
)

/** Turns a [PlayerSnapshot] and the process' memory into the overlay's rows, graded by severity. */
class DebugStatsSampler(private val context: Context) {
    /**
     * The safe cast yields null if the service is missing. The low-memory check then reads a
     * default MemoryInfo and adds no row.
     */
    private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

    fun sample(snapshot: PlayerSnapshot?): List<DebugStat> = buildList {
        if (snapshot != null) {
            // Example: 1500 ms becomes "1.5 s" and is graded DANGER, because it is under 2000 ms.
            val bufferSec = snapshot.bufferedAheadMs / 1000.0
            add(
                DebugStat(
                    "buffer",
                    String.format(Locale.ROOT, "%.1f s", bufferSec),
                    when {
                        snapshot.bufferedAheadMs < 2_000L -> DebugStatSeverity.DANGER
                        snapshot.bufferedAheadMs < 5_000L -> DebugStatSeverity.WARNING
                        else -> DebugStatSeverity.NORMAL
                    },
                )
            )
            add(DebugStat("video", kbps(snapshot.videoBitrateKbps)))
            add(DebugStat("audio", kbps(snapshot.audioBitrateKbps)))
            add(
                DebugStat(
                    "dropped",
                    snapshot.droppedFrames.toString(),
                    when {
                        // More than 50 dropped frames is DANGER, 1 to 50 is WARNING, and 0 is
                        // NORMAL.
                        snapshot.droppedFrames > 50 -> DebugStatSeverity.DANGER
                        snapshot.droppedFrames > 0 -> DebugStatSeverity.WARNING
                        else -> DebugStatSeverity.NORMAL
                    },
                )
            )
            // Only a known, positive size adds rows.
            snapshot.fileSizeBytes?.takeIf { it > 0L }?.let { size ->
                add(DebugStat("size", mb(size)))
                if (snapshot.durationMs > 0L) {
                    // Bytes × 8 / ms gives kbit/s, truncated. Example: 104857600 bytes over
                    // 3600000 ms gives 233 kbps.
                    add(DebugStat("avg", kbps((size * 8 / snapshot.durationMs).toInt())))
                }
            }
            snapshot.nativeHeapBytes?.let { add(DebugStat("native", mb(it))) }
        }
        val runtime = Runtime.getRuntime()
        // The heap row is graded WARNING above 85% of maxMemory.
        val used = runtime.totalMemory() - runtime.freeMemory()
        add(
            DebugStat(
                "heap",
                "${mb(used)} / ${mb(runtime.maxMemory())}",
                if (used > runtime.maxMemory() * 0.85) DebugStatSeverity.WARNING else DebugStatSeverity.NORMAL,
            )
        )
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager?.getMemoryInfo(memoryInfo)
        if (memoryInfo.lowMemory) add(DebugStat("memory", "low", DebugStatSeverity.DANGER))
    }

    /**
     * Zero or negative values, including the unknown -1, show as a dash.
     */
    private fun kbps(value: Int): String = if (value > 0) "$value kbps" else "—"

    /**
     * Megabytes here are 1024 × 1024 bytes, shown with one decimal.
     */
    private fun mb(bytes: Long): String = String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0))
}
