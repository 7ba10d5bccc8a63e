/*
 * Runs plugin sync pulls in coroutines on the given scope, with at most one job tracked at a time.
 * Calls to enqueue and cancel share the job, profileId and rerun state with the running coroutine,
 * under one lock. A repeat request for the running profile sets a rerun flag that the loop in run
 * consumes. A request for another profile launches a fresh job and cancels the old one.
 */
package com.sysalin.tv.core.sync

import com.sysalin.tv.data.local.PluginSyncProfile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive

/**
 * Keeps at most one plugin sync pull running. Same-profile requests are coalesced into a rerun; a
 * request for another profile replaces the running pull.
 */
class PluginSyncScheduler(
    private val scope: CoroutineScope,
    private val onReplace: () -> Unit = {},
    private val currentGeneration: () -> Int = { 0 },
    private val pull: suspend (Int, Int) -> Unit,
) {
    private val lock = Any()
    private var job: Job? = null
    private var profileId: Int? = null
    private var rerun = false

    fun enqueue(profileId: Int) {
        val replaced = synchronized(lock) {
            val active = job
            // For the same profile while a job is active, only the rerun flag is set; the return
            // exits enqueue itself, so nothing is launched.
            if (active?.isActive == true && this.profileId == profileId) {
                rerun = true
                return
            }
            val old = active?.takeIf { it.isActive }
            if (old != null) {
                rerun = false
                onReplace()
            }
            this.profileId = profileId
            // The generation is read once per launch and passed unchanged to every pull of this
            // job, reruns included.
            val generation = currentGeneration()
            job = scope.launch(PluginSyncProfile(profileId)) { run(profileId, generation) }
            old
        }
        // The old job is cancelled after the lock is released. Its catch block then sees that it
        // is no longer the current job and leaves the new job's state alone.
        replaced?.cancel()
    }

    fun cancel() {
        val active = synchronized(lock) {
            job.also {
                job = null
                profileId = null
                rerun = false
            }
        }
        active?.cancel()
    }

    private suspend fun run(targetProfileId: Int, generation: Int) {
        val self = currentCoroutineContext()[Job]
        try {
            if (!currentCoroutineContext().isActive) return
            pull(targetProfileId, generation)
            while (true) {
                val active = currentCoroutineContext().isActive
                val shouldRerun = synchronized(lock) {
                    // Reading the flag also clears it, so several enqueues during one pull give a
                    // single rerun.
                    val run = rerun && profileId == targetProfileId && active
                    rerun = false
                    // The identity check stops a replaced job from clearing its successor's state.
                    if (!run && job === self) {
                        job = null
                        profileId = null
                    }
                    run
                }
                if (!shouldRerun || !currentCoroutineContext().isActive) return
                pull(targetProfileId, generation)
            }
        } catch (cancelled: CancellationException) {
            synchronized(lock) {
                if (job === self) {
                    job = null
                    profileId = null
                    rerun = false
                }
            }
            // The cancellation is rethrown so it still reaches the coroutine machinery.
            throw cancelled
        }
    }
}
