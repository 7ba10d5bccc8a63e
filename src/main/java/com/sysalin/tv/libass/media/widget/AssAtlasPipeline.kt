package com.sysalin.tv.libass.media.widget

import android.view.Surface
import com.sysalin.tv.libass.AssAtlasFrame
import com.sysalin.tv.libass.media.AssHandler
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.min

/**
 * Subtitle render pipeline: [AtlasLibassThread] fills pooled atlas slots and publishes
 * them, [AtlasGlThread] takes the most recently published slot and draws it.
 */
class AssAtlasPipeline(
    surface: Surface,
    width: Int,
    height: Int,
    private val assHandler: AssHandler,
    lowRamDevice: Boolean = false,
    refreshRateHz: Float = 60f,
) {

    private val surfaceWidth = width
    private val surfaceHeight = height
    /**
     * A refresh rate below 1 Hz, or NaN, falls back to 60 Hz. For example, 60 Hz gives 16_666_666
     * ns per vsync.
     */
    private val vsyncNs = (1_000_000_000.0 / (if (refreshRateHz >= 1f) refreshRateHz else 60f)).toLong()

    private var slots: AtlasSlots? = null
    private val slotCount = if (lowRamDevice) 2 else 3
    /**
     * Speculation needs at least three slots, so low-RAM devices with two slots never speculate.
     */
    private val speculationEnabled = AssAtlasPipelineConfig.SPECULATION_ENABLED && slotCount >= 3

    /** Atlas geometry, resolved once by [resolveAtlasDims]. */
    @Volatile
    private var atlasW = 0

    @Volatile
    private var atlasH = 0

    /**
     * The flag lets only one caller write the dimensions, and the latch releases waiters once that
     * caller is done.
     */
    private val dimsResolved = AtomicBoolean(false)
    private val dimsLatch = CountDownLatch(1)

    /** Slot index of the most recent GL take. */
    @Volatile
    private var glLastTakenSlot = -1

    /** Latest payload published by the libass thread and not yet taken by the GL thread. */
    private val pendingPayload = AtomicReference<AtlasPayload?>(null)

    /** Request sequence of the most recently published payload. */
    private val latestReadyRequestSeq = AtomicLong(0)

    private val glThread = AtlasGlThread(
        surface = surface,
        width = width,
        height = height,
        assHandler = assHandler,
        vsyncNs = vsyncNs,
        takeDrawSnapshot = {
            // Take the pending payload, if any, and remember which slot GL now holds.
            pendingPayload.getAndSet(null)?.also { payload ->
                glLastTakenSlot = payload.slotIndex
            }
        },
        latestReadyRequestSeq = { latestReadyRequestSeq.get() },
        stateGeneration = ::rendererStateGeneration,
        onAtlasDimsResolved = ::resolveAtlasDims,
    )

    /**
     * The request sequence is set before the payload is published. A reader that takes the payload
     * then sees a sequence at least as new as that payload.
     */
    private val libassThread = AtlasLibassThread(
        assHandler = assHandler,
        acquireSlots = { acquireSlots() },
        speculationEnabled = speculationEnabled,
        glLastTakenSlot = { glLastTakenSlot },
        stateGeneration = ::rendererStateGeneration,
        onPayloadReady = { payload ->
            latestReadyRequestSeq.set(payload.requestSeq)
            pendingPayload.set(payload)
            glThread.triggerDraw()
        },
    )

    var preSwapProbe: ((Long) -> Unit)?
        get() = glThread.preSwapProbe
        set(value) {
            glThread.preSwapProbe = value
        }

    /** One-shot: the first call fixes the atlas dimensions and releases [dimsLatch];
     * later calls return them unchanged. */
    private fun resolveAtlasDims(maxTextureSize: Int): Pair<Int, Int> {
        // Only the first caller writes the dimensions. Later calls, including the timeout path in
        // acquireSlots, keep them.
        if (dimsResolved.compareAndSet(false, true)) {
            // A small max texture size, or 0 from the acquireSlots timeout, selects 2048x4096.
            if (maxTextureSize < 4096) {
                atlasW = AssAtlasPipelineConfig.FALLBACK_ATLAS_W
                atlasH = AssAtlasPipelineConfig.FALLBACK_ATLAS_H
            } else {
                // A 4096-wide atlas is used only when the surface is wider than the fallback
                // width.
                atlasW = if (surfaceWidth > AssAtlasPipelineConfig.FALLBACK_ATLAS_W) 4096 else AssAtlasPipelineConfig.FALLBACK_ATLAS_W
                // Height is the pixel budget divided by the width, capped by the max texture size.
                // For example, width 4096 gives 4096, and width 2048 gives 8192, capped to 8192 or
                // less.
                atlasH = min(maxTextureSize, (AssAtlasPipelineConfig.ATLAS_PIXEL_BUDGET / atlasW))
            }
            // This counts down only after both dimensions are written, so threads waiting in
            // acquireSlots read complete values.
            dimsLatch.countDown()
        }
        return atlasW to atlasH
    }

    /** Renderer identity in the high 32 bits and its state generation in the low 32 bits;
     * -1 when no renderer is attached. */
    private fun rendererStateGeneration(): Long {
        val render = assHandler.render ?: return -1L
        // The mask stops a negative generation from sign-extending over the identity bits.
        return (System.identityHashCode(render).toLong() shl 32) or (render.stateGeneration.toLong() and 0xFFFF_FFFFL)
    }

    /**
     * Lazily allocates the slot buffers once the atlas dimensions are known; after waiting
     * one second without them, the fallback dimensions are used.
     */
    private fun acquireSlots(): AtlasSlots {
        // Slots are allocated once and reused on every later call.
        slots?.let { return it }
        // If the dimensions don't arrive within one second, passing 0 forces the fallback
        // dimensions.
        if (!dimsLatch.await(1, TimeUnit.SECONDS)) {
            resolveAtlasDims(0)
        }
        val w = atlasW
        val h = atlasH
        // The atlas uses one byte per pixel, so 4096x4096 takes 16 MiB per slot. The vertex buffer
        // takes 16384 * 192 B = 3 MiB per slot.
        val payloads = Array(slotCount) { i ->
            AtlasPayload(
                slotIndex = i,
                atlasBuf = ByteBuffer.allocateDirect(w * h).order(ByteOrder.nativeOrder()),
                vertexBuf = ByteBuffer.allocateDirect(AssAtlasPipelineConfig.MAX_QUADS * AssAtlasPipelineConfig.BYTES_PER_QUAD)
                    .order(ByteOrder.nativeOrder()),
                atlasGen = 1,
                frame = AssAtlasFrame(0, 0, 0, 0, 0),
                sourcePresentationTimeUs = 0L,
                presentationTimeUs = Long.MIN_VALUE + 1,
            )
        }
        val created = AtlasSlots(payloads, w, h)
        slots = created
        return created
    }

    fun start() {
        // The GL thread starts first because it resolves the atlas dimensions that acquireSlots
        // waits on.
        glThread.start()
        libassThread.start()
    }

    /** Queues a libass render for the given presentation and release times. */
    fun requestRender(presentationTimeUs: Long, releaseTimeNs: Long) {
        libassThread.enqueue(presentationTimeUs, releaseTimeNs)
    }

    /** Invalidates the libass thread's current render state. */
    fun invalidate() {
        libassThread.invalidate()
    }

    /** Call when the surface size changes. */
    fun onSurfaceSizeChanged(width: Int, height: Int) {
        glThread.onSurfaceSizeChanged(width, height)
    }

    /** Number of GL buffer swaps. */
    val swapCount: Long get() = glThread.swapCount

    val lateSwapCount: Long get() = glThread.lateSwapCount

    val maxLateMs: Long get() = glThread.maxLateMs

    val renderCount: Long get() = libassThread.renderCount

    val changedRenderCount: Long get() = libassThread.changedRenderCount

    val overflowCount: Long get() = libassThread.overflowCount

    val lastLibassMs: Long get() = libassThread.lastLibassMs

    val maxLibassMs: Long get() = libassThread.maxLibassMs

    /** Snapshot of the libass thread's render-time histogram. */
    fun getLibassMsHistogram(): List<Long> = libassThread.histogramSnapshot()

    val specHits: Long get() = libassThread.specHits

    val specMisses: Long get() = libassThread.specMisses

    val specSkips: Long get() = libassThread.specSkips

    val blankClearCount: Long get() = libassThread.blankClearCount

    val prefetchCount: Long get() = libassThread.prefetchCount

    val coalescedRequestCount: Long get() = libassThread.coalescedRequestCount

    val staleGenerationCount: Long get() = libassThread.staleGenerationCount

    val supersededBeforeSwapCount: Long get() = glThread.supersededBeforeSwapCount

    val staleBeforeSwapCount: Long get() = glThread.staleBeforeSwapCount

    val minLeadChangedMs: Long get() = glThread.minLeadChangedMs

    /** Phase lead of the libass thread, in ms. */
    val phaseLeadMs: Long get() = libassThread.phaseLeadUs / 1000L

    val lastSwapLeadMs: Long get() = glThread.lastSwapLeadMs

    val lastSwapHeadroomMs: Long get() = glThread.lastSwapHeadroomMs

    val lastScheduledSleepMs: Long get() = glThread.lastScheduledSleepMs

    val swapLeadMs: Long get() = glThread.swapLeadNs / 1_000_000L

    val presentTimingEnabled: Boolean get() = glThread.presentTimingEnabled

    val presentSource: String get() = glThread.presentSource

    val lastPresentErrorMs: Long get() = glThread.lastPresentErrorMs

    val worstPresentErrorMs: Long get() = glThread.worstPresentErrorMs

    val presentMeasuredCount: Long get() = glThread.presentMeasuredCount

    val presentInvalidCount: Long get() = glThread.presentInvalidCount

    val presentDroppedCount: Long get() = glThread.presentDroppedCount

    fun getPresentErrorHistogram(): List<Long> = glThread.presentErrorHistogram

    /** Releases the libass thread, then the GL thread, waiting for each. */
    fun releaseAndWait() {
        // The producer stops before the GL thread that consumes its payloads.
        libassThread.releaseAndWait()
        glThread.releaseAndWait()
    }
}
