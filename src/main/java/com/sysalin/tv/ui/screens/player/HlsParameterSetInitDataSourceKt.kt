package com.sysalin.tv.ui.screens.player

import android.util.Log
import java.io.InterruptedIOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

private const val TAG = "HlsParameterSetInit"

/**
 * Runs [block] on a temporary daemon thread and returns `null` if it hasn't finished in [timeoutMs]
 * or has failed.
 *
 * On timeout the task is cancelled and the daemon thread is left to finish on its own.
 */
fun <T> resultWithin(timeoutMs: Long, block: () -> T): T? {
    val task = FutureTask { block() }
    // A daemon thread does not keep the process alive if the block is still running after a
    // timeout.
    Thread(task, TAG).apply {
        isDaemon = true
        start()
    }
    return try {
        task.get(timeoutMs, TimeUnit.MILLISECONDS)
    } catch (e: TimeoutException) {
        // cancel(true) interrupts the worker, but a block that ignores interrupts keeps running.
        task.cancel(true)
        Log.w(TAG, "Checking segments took over $timeoutMs ms, playlist left as is")
        null
    } catch (e: ExecutionException) {
        Log.w(TAG, "Checking segments failed, playlist left as is", e.cause)
        null
    } catch (e: InterruptedException) {
        // Restores the interrupt flag and rethrows as InterruptedIOException so callers see an
        // IOException.
        task.cancel(true)
        Thread.currentThread().interrupt()
        throw InterruptedIOException()
    }
}
