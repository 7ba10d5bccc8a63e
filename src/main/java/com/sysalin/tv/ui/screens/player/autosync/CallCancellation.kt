package com.sysalin.tv.ui.screens.player.autosync

import okhttp3.Call

/**
 * Cancels the in-flight HTTP request when the coroutine awaiting it is cancelled.
 */
internal class CallCancellation(private val call: Call) : (Throwable?) -> Unit {
    /**
     * The cause is ignored; the call is cancelled whatever it is, including null.
     */
    override fun invoke(cause: Throwable?) {
        call.cancel()
    }
}
