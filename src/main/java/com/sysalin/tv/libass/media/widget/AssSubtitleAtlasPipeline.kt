package com.sysalin.tv.libass.media.widget

import android.os.Handler

/** Copies the payload's buffers, frame and timing tags into a draw snapshot. */
internal fun AtlasPayload.snapshot(): AtlasDrawSnapshot =
    AtlasDrawSnapshot(
        atlasBuf,
        vertexBuf,
        frame,
        sourcePresentationTimeUs,
        presentationTimeUs,
        releaseTimeNs,
        phaseLeadUs,
        contentSeq,
        requestSeq,
        stateGeneration,
    )

/** Posts a release message carrying an [Ack] for [onReleased] and waits up to one second
 * on the ack's latch. */
internal fun postShutdownAndWait(handler: Handler, releaseWhat: Int, onReleased: () -> Unit) {
    val lock = Object()
    // The lock is held from send until wait, so a release that notifies under this lock cannot run
    // before the wait begins.
    synchronized(lock) {
        handler.obtainMessage(releaseWhat, Ack(lock, onReleased)).sendToTarget()
        try {
            // Returns after one second even if the release has not run.
            lock.wait(1000L)
        } catch (e: InterruptedException) {
            // Restores the interrupt flag so callers still see it.
            Thread.currentThread().interrupt()
        }
    }
}
