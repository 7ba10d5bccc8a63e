/*
 * Two handler threads cooperate to put subtitles on a surface. AtlasLibassThread fills a pooled
 * AtlasPayload slot for each requested presentation time and hands the finished slot to
 * onPayloadReady. AtlasGlThread, woken by triggerDraw, takes the newest payload through
 * takeDrawSnapshot, uploads its atlas as an alpha texture, draws its quads into an EGL window
 * surface and swaps with a presentation time. The threads take no shared lock here: they
 * coordinate through injected lambdas for slot choice, the newest ready request sequence and a
 * state generation that both sides compare to drop stale work. enqueue and triggerDraw do nothing
 * until start has created the handler.
 */
package com.sysalin.tv.libass.media.widget

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.sysalin.tv.libass.AssAtlasFrame
import com.sysalin.tv.libass.media.AssHandler
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicLong

/**
 * One pooled atlas slot: the glyph atlas (one byte of coverage per pixel), the quad vertices
 * that sample it, and the timing tags of the render that filled it.
 */
class AtlasPayload(
    val slotIndex: Int,
    val atlasBuf: ByteBuffer,
    val vertexBuf: ByteBuffer,
    var atlasGen: Int,
    var frame: AssAtlasFrame,
    var sourcePresentationTimeUs: Long,
    var presentationTimeUs: Long,
) {
    /**
     * These tags are written on the libass thread and read when the GL thread takes a snapshot, so
     * they are volatile.
     */
    @Volatile var releaseTimeNs: Long = 0L
    @Volatile var phaseLeadUs: Long = 0L
    @Volatile var contentSeq: Long = 0L
    @Volatile var requestSeq: Long = 0L
    /**
     * -1 marks a slot that was never filled; render returns early for negative generations, so a
     * published payload always carries a generation of zero or more.
     */
    @Volatile var stateGeneration: Long = -1L
}

/** The pool of slots, sized once the atlas dimensions are known. */
class AtlasSlots(
    val payloads: Array<AtlasPayload>,
    val width: Int,
    val height: Int,
)

/** What the GL thread draws: a copy of one payload's buffers and tags taken at hand-over. */
class AtlasDrawSnapshot(
    val atlasBuf: ByteBuffer,
    val vertexBuf: ByteBuffer,
    val frame: AssAtlasFrame,
    val sourcePresentationTimeUs: Long,
    val presentationTimeUs: Long,
    val releaseTimeNs: Long,
    val phaseLeadUs: Long,
    val contentSeq: Long,
    val requestSeq: Long,
    val stateGeneration: Long,
)

/** A frame time after phase adjustment: source and adjusted pts, release time, lead and cadence. */
class PhaseAdjustedFrame(
    val sourcePtsUs: Long,
    val adjustedPtsUs: Long,
    val releaseNs: Long,
    val phaseLeadUs: Long,
    val cadenceUs: Long,
)

/**
 * Message codes shared by both handlers; MSG_RELEASE is the shutdown acknowledgement on each
 * thread.
 */
private const val MSG_RENDER = 1
private const val MSG_RELEASE = 2
private const val MSG_DRAW = 3
private const val MSG_RESIZE = 4

/**
 * The libass side of the atlas pipeline: renders the subtitle state for a requested time into a
 * free slot (never the one GL holds) and publishes it. Requests that queue up are coalesced to the
 * newest one; renders for a renderer state that changed meanwhile are dropped as stale.
 */
class AtlasLibassThread(
    private val assHandler: AssHandler,
    private val acquireSlots: () -> AtlasSlots,
    private val speculationEnabled: Boolean,
    private val glLastTakenSlot: () -> Int,
    private val stateGeneration: () -> Long,
    private val onPayloadReady: (AtlasPayload) -> Unit,
) {
    private val thread = HandlerThread("AtlasLibass")
    private var handler: Handler? = null
    private val phaseEstimator = SubtitleFramePhaseEstimator()
    private val requestSeq = AtomicLong(0L)
    /**
     * Holds [ptsUs, releaseNs, requestSeq] for at most one waiting request; only the enqueue that
     * finds it empty posts MSG_RENDER.
     */
    private val pendingRequest = java.util.concurrent.atomic.AtomicReference<LongArray?>(null)
    /**
     * Round-robin cursor over the slot pool; only the libass thread reads or writes it.
     */
    private var nextSlot = 0
    private var renderingRequestSeq = 0L
    private var contentSeq = 0L
    /**
     * MIN_VALUE can never equal a real generation, which is zero or more, so the first render
     * after start or invalidate counts as changed.
     */
    private var lastGeneration = Long.MIN_VALUE
    /**
     * Render durations, one bucket per millisecond; the last bucket also collects every render of
     * 31 ms or more.
     */
    private val histogram = LongArray(HISTOGRAM_BUCKETS)

    /**
     * Only the libass thread writes these counters, so the non-atomic increments have a single
     * writer; volatile lets other threads read them.
     */
    @Volatile var renderCount = 0L; private set
    @Volatile var changedRenderCount = 0L; private set
    @Volatile var overflowCount = 0L; private set
    @Volatile var lastLibassMs = 0L; private set
    @Volatile var maxLibassMs = 0L; private set
    @Volatile var specHits = 0L; private set
    @Volatile var specMisses = 0L; private set
    @Volatile var specSkips = 0L; private set
    @Volatile var blankClearCount = 0L; private set
    @Volatile var prefetchCount = 0L; private set
    @Volatile var coalescedRequestCount = 0L; private set
    @Volatile var staleGenerationCount = 0L; private set
    @Volatile var phaseLeadUs = 0L; private set

    fun start() {
        thread.start()
        // The looper exists only after thread.start(), so the handler must be built afterwards.
        handler = object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // Takes and clears the newest request; a MSG_RENDER that finds nothing pending
                    // does nothing.
                    MSG_RENDER -> pendingRequest.getAndSet(null)?.let {
                        renderingRequestSeq = it[2]
                        render(it[0], it[1])
                    }
                    MSG_RELEASE -> (msg.obj as Ack).let { ack ->
                        ack.release()
                        synchronized(ack.latch) { (ack.latch as Object).notifyAll() }
                    }
                }
            }
        }
    }

    /** Asks for a render at [ptsUs]; a request still queued is replaced by this newer one. */
    fun enqueue(ptsUs: Long, releaseNs: Long) {
        // Example: enqueue(1000, r1) then enqueue(2000, r2) before the thread runs. The first call
        // finds null and posts MSG_RENDER. The second replaces the array and bumps
        // coalescedRequestCount. render then runs once for 2000 with request sequence 2.
        val previous = pendingRequest.getAndSet(longArrayOf(ptsUs, releaseNs, requestSeq.incrementAndGet()))
        if (previous != null) {
            coalescedRequestCount++
        } else {
            handler?.sendEmptyMessage(MSG_RENDER)
        }
    }

    /** Forgets the last rendered state, so the next render counts as changed content. */
    fun invalidate() {
        // Posted to the handler so that lastGeneration is only ever written on the libass thread.
        handler?.post { lastGeneration = Long.MIN_VALUE }
    }

    private fun render(ptsUs: Long, releaseNs: Long) {
        val generation = stateGeneration()
        // A negative generation means there is no renderer state; nothing is rendered or
        // published.
        if (generation < 0L) return
        val slots = acquireSlots()
        // Never write into the slot the GL thread is drawing from.
        var slotIndex = nextSlot % slots.payloads.size
        // Example with three slots: nextSlot 4 gives slot 1. If GL last took slot 1, slot 2 is
        // used instead and nextSlot becomes 3.
        if (slotIndex == glLastTakenSlot()) slotIndex = (slotIndex + 1) % slots.payloads.size
        nextSlot = slotIndex + 1
        val payload = slots.payloads[slotIndex]
        val adjusted = phaseEstimator.adjust(ptsUs, releaseNs)
        val startedAt = SystemClock.elapsedRealtime()
        // Content counts as changed when the generation differs from the last one rendered.
        // contentSeq then advances, so consumers can tell new content from a re-render.
        val changed = generation != lastGeneration
        lastGeneration = generation
        if (changed) contentSeq++
        // The stand-in libass draws no glyphs: every render yields an empty atlas, i.e. a clear.
        payload.vertexBuf.clear()
        payload.vertexBuf.limit(0)
        payload.frame = AssAtlasFrame(if (changed) 1 else 0, 0, 0, 0, payload.atlasGen)
        payload.sourcePresentationTimeUs = adjusted.sourcePtsUs
        payload.presentationTimeUs = adjusted.adjustedPtsUs
        payload.releaseTimeNs = adjusted.releaseNs
        payload.phaseLeadUs = adjusted.phaseLeadUs
        payload.contentSeq = contentSeq
        payload.requestSeq = renderingRequestSeq
        payload.stateGeneration = generation
        phaseLeadUs = adjusted.phaseLeadUs
        // elapsedRealtime has millisecond resolution, so short renders measure as 0 ms.
        val elapsed = SystemClock.elapsedRealtime() - startedAt
        lastLibassMs = elapsed
        if (elapsed > maxLibassMs) maxLibassMs = elapsed
        // Example: a 45 ms render is counted in bucket 31.
        histogram[elapsed.coerceIn(0L, (HISTOGRAM_BUCKETS - 1).toLong()).toInt()]++
        renderCount++
        if (changed) changedRenderCount++
        if (payload.frame.quadCount == 0) blankClearCount++
        if (!speculationEnabled) specSkips++
        // A state change while rendering makes this render stale; it is dropped, not published.
        if (stateGeneration() != generation) {
            staleGenerationCount++
            return
        }
        // Only renders whose generation held from start to finish reach the consumer.
        onPayloadReady(payload)
    }

    fun histogramSnapshot(): List<Long> = histogram.toList()

    /**
     * Does nothing if the thread was never started or is already released. Otherwise it posts the
     * shutdown through postShutdownAndWait with a block that quits the looper, then forgets the
     * handler.
     */
    fun releaseAndWait() {
        val h = handler ?: return
        postShutdownAndWait(h, MSG_RELEASE) { thread.quitSafely() }
        handler = null
    }

    private companion object {
        const val HISTOGRAM_BUCKETS = 32
    }
}

/**
 * The GL side of the atlas pipeline: owns an EGL window surface on [surface], and on each
 * trigger takes the newest published payload and draws its quads (atlas coverage times vertex
 * colour) over a transparent clear, then swaps.
 */
class AtlasGlThread(
    private val surface: Surface,
    private var width: Int,
    private var height: Int,
    private val assHandler: AssHandler,
    private val vsyncNs: Long,
    private val takeDrawSnapshot: () -> AtlasPayload?,
    private val latestReadyRequestSeq: () -> Long,
    private val stateGeneration: () -> Long,
    private val onAtlasDimsResolved: (Int) -> Pair<Int, Int>,
) {
    private val thread = HandlerThread("AtlasGl")
    private var handler: Handler? = null
    private var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
    private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var program = 0
    private var texture = 0
    /**
     * -1 matches no frame generation, so the first frame with quads always uploads its atlas.
     */
    private var uploadedAtlasGen = -1
    private val histogram = LongArray(HISTOGRAM_BUCKETS)

    /**
     * Optional hook called with the adjusted presentation time just before each swap.
     */
    @Volatile var preSwapProbe: ((Long) -> Unit)? = null
    @Volatile var swapCount = 0L; private set
    @Volatile var lateSwapCount = 0L; private set
    @Volatile var maxLateMs = 0L; private set
    @Volatile var supersededBeforeSwapCount = 0L; private set
    @Volatile var staleBeforeSwapCount = 0L; private set
    /**
     * Stays at MAX_VALUE until a frame flagged as changed is swapped.
     */
    @Volatile var minLeadChangedMs = Long.MAX_VALUE; private set
    @Volatile var lastSwapLeadMs = 0L; private set
    @Volatile var lastSwapHeadroomMs = 0L; private set
    @Volatile var lastScheduledSleepMs = 0L; private set
    @Volatile var swapLeadNs = 0L; private set
    val presentTimingEnabled: Boolean = false
    val presentSource: String = "swap"
    @Volatile var lastPresentErrorMs = 0L; private set
    @Volatile var worstPresentErrorMs = 0L; private set
    @Volatile var presentMeasuredCount = 0L; private set
    @Volatile var presentInvalidCount = 0L; private set
    @Volatile var presentDroppedCount = 0L; private set
    val presentErrorHistogram: List<Long> get() = histogram.toList()

    fun start() {
        thread.start()
        handler = object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_DRAW -> draw()
                    // Size changes arrive as messages, so width and height change only between
                    // draws on the GL thread.
                    MSG_RESIZE -> {
                        width = msg.arg1
                        height = msg.arg2
                    }
                    MSG_RELEASE -> (msg.obj as Ack).let { ack ->
                        ack.release()
                        synchronized(ack.latch) { (ack.latch as Object).notifyAll() }
                    }
                }
            }
        }
        // An EGL context is current only on the thread that made it current, so setup runs on the
        // GL thread.
        handler?.post { setUpEgl() }
    }

    private fun setUpEgl() {
        // Any failure in setup yields a maximum texture size of 0.
        val maxTextureSize = try {
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            val version = IntArray(2)
            EGL14.eglInitialize(eglDisplay, version, 0, version, 1)
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            EGL14.eglChooseConfig(
                eglDisplay,
                intArrayOf(
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 0, EGL14.EGL_NONE,
                ),
                0, configs, 0, 1, count, 0,
            )
            // eglChooseConfig leaves the array entry null when no config matches the RGBA8 ES2
            // request.
            val config = configs[0] ?: error("no EGL config")
            eglContext = EGL14.eglCreateContext(
                eglDisplay, config, EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0,
            )
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, config, surface, intArrayOf(EGL14.EGL_NONE), 0)
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
            program = buildProgram()
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            texture = ids[0]
            val max = IntArray(1)
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, max, 0)
            max[0]
        } catch (error: Throwable) {
            Log.w(TAG, "EGL setup failed; subtitles use the fallback atlas", error)
            0
        }
        // Called once per setup, after success or failure, with GL_MAX_TEXTURE_SIZE or 0.
        onAtlasDimsResolved(maxTextureSize)
    }

    fun triggerDraw() {
        handler?.sendEmptyMessage(MSG_DRAW)
    }

    fun onSurfaceSizeChanged(width: Int, height: Int) {
        handler?.obtainMessage(MSG_RESIZE, width, height)?.sendToTarget()
    }

    private fun draw() {
        // With no payload available there is no draw and no swap.
        val payload = takeDrawSnapshot() ?: return
        val snapshot = payload.snapshot()
        // A newer payload was published while this one waited: skip straight to it.
        if (snapshot.requestSeq < latestReadyRequestSeq()) {
            supersededBeforeSwapCount++
            return
        }
        // The renderer state changed after this payload was rendered, so it is dropped without a
        // swap.
        if (snapshot.stateGeneration != stateGeneration()) {
            staleBeforeSwapCount++
            return
        }
        // If EGL setup failed there is no surface; the frame is skipped and no counters move.
        if (eglSurface == EGL14.EGL_NO_SURFACE) return
        GLES20.glViewport(0, 0, width, height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        if (snapshot.frame.quadCount > 0 && program != 0) drawQuads(snapshot)
        val nowNs = System.nanoTime()
        // Example: release 20,000,000 ns ahead with vsyncNs 16,700,000 gives a lead of 20 ms and a
        // headroom of 3 ms, because integer division truncates.
        val leadNs = snapshot.releaseTimeNs - nowNs
        swapLeadNs = leadNs
        lastSwapLeadMs = leadNs / 1_000_000L
        lastSwapHeadroomMs = (leadNs - vsyncNs) / 1_000_000L
        if (snapshot.frame.changed != 0 && lastSwapLeadMs < minLeadChangedMs) minLeadChangedMs = lastSwapLeadMs
        // A negative lead means the release time had already passed at swap time.
        if (leadNs < 0L) {
            lateSwapCount++
            val lateMs = -leadNs / 1_000_000L
            if (lateMs > maxLateMs) maxLateMs = lateMs
        }
        preSwapProbe?.invoke(snapshot.presentationTimeUs)
        // A release time of 0 means the frame carries no release time, so no presentation time is
        // attached to the swap.
        if (snapshot.releaseTimeNs != 0L) EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, snapshot.releaseTimeNs)
        EGL14.eglSwapBuffers(eglDisplay, eglSurface)
        swapCount++
    }

    private fun drawQuads(snapshot: AtlasDrawSnapshot) {
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        // The atlas is uploaded only when the frame's generation differs from the one last
        // uploaded. Frames that share an atlas reuse the texture and only rebind it.
        if (snapshot.frame.generation != uploadedAtlasGen) {
            // Rows are one byte per pixel and their width need not be a multiple of 4, so unpack
            // alignment must be 1.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            snapshot.atlasBuf.position(0)
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA, snapshot.frame.atlasUsedWidth, snapshot.frame.atlasUsedHeight,
                0, GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, snapshot.atlasBuf,
            )
            uploadedAtlasGen = snapshot.frame.generation
        }
        GLES20.glEnable(GLES20.GL_BLEND)
        // ONE, ONE_MINUS_SRC_ALPHA matches the premultiplied colour that the fragment shader
        // outputs.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uSize"), width.toFloat(), height.toFloat())
        val position = GLES20.glGetAttribLocation(program, "aPos")
        val uv = GLES20.glGetAttribLocation(program, "aUv")
        val color = GLES20.glGetAttribLocation(program, "aColor")
        val vertices = snapshot.vertexBuf
        vertices.position(0)
        // Vertices are interleaved: position (two floats) at byte 0, uv (two floats) at byte 8 and
        // colour (four floats) at byte 16, each VERTEX_STRIDE apart.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE, vertices)
        vertices.position(8)
        GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE, vertices)
        vertices.position(16)
        GLES20.glVertexAttribPointer(color, 4, GLES20.GL_FLOAT, false, VERTEX_STRIDE, vertices)
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glEnableVertexAttribArray(uv)
        GLES20.glEnableVertexAttribArray(color)
        // Each quad is two triangles of three vertices, so it takes six vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, snapshot.frame.quadCount * 6)
        // Leaves the buffer at position 0 for the next user after the attribute pointers moved it.
        vertices.position(0)
    }

    /**
     * Compiles the two shaders below and links them into one program; the result is stored in
     * program, and draw checks it against 0 before drawing quads.
     */
    private fun buildProgram(): Int {
        fun shader(type: Int, source: String): Int = GLES20.glCreateShader(type).also {
            GLES20.glShaderSource(it, source)
            GLES20.glCompileShader(it)
        }
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER))
        GLES20.glLinkProgram(program)
        return program
    }

    /**
     * Teardown runs on the GL thread. It unbinds the context, destroys the surface and context,
     * terminates the display and marks the surface as gone before quitting the looper.
     */
    fun releaseAndWait() {
        val h = handler ?: return
        postShutdownAndWait(h, MSG_RELEASE) {
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                if (eglSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(eglDisplay, eglSurface)
                if (eglContext != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(eglDisplay, eglContext)
                EGL14.eglTerminate(eglDisplay)
            }
            eglSurface = EGL14.EGL_NO_SURFACE
            thread.quitSafely()
        }
        handler = null
    }

    private companion object {
        const val TAG = "AtlasGlThread"
        const val HISTOGRAM_BUCKETS = 32
        const val VERTEX_STRIDE = AssAtlasPipelineConfig.BYTES_PER_VERTEX
        /**
         * Maps pixel positions to clip space with y flipped. For a width of 1920, x = 0 maps to -1
         * and x = 1920 maps to 1, and y = 0 maps to the top edge (+1).
         */
        const val VERTEX_SHADER = """
            attribute vec2 aPos;
            attribute vec2 aUv;
            attribute vec4 aColor;
            uniform vec2 uSize;
            varying vec2 vUv;
            varying vec4 vColor;
            void main() {
                vUv = aUv;
                vColor = aColor;
                gl_Position = vec4(aPos.x / uSize.x * 2.0 - 1.0, 1.0 - aPos.y / uSize.y * 2.0, 0.0, 1.0);
            }
        """
        /**
         * Coverage is atlas alpha times vertex alpha. The output colour is premultiplied by that
         * coverage, matching the blend function.
         */
        const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform sampler2D uAtlas;
            varying vec2 vUv;
            varying vec4 vColor;
            void main() {
                float coverage = texture2D(uAtlas, vUv).a * vColor.a;
                gl_FragColor = vec4(vColor.rgb * coverage, coverage);
            }
        """
    }
}
