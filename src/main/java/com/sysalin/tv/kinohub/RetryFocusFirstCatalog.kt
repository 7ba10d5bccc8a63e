package com.sysalin.tv.kinohub

import androidx.compose.ui.focus.FocusRequester

/**
 * Makes up to 10 focus attempts, each after a 30 ms delay, for at most 300 ms. It stops at the
 * first success and gives up silently.
 */
private suspend fun retryFocusFirstCatalog(requesters: HashMap<String, FocusRequester>) {
    repeat(10) {
        kotlinx.coroutines.delay(30L)
        val ok = runCatching { requesters.requester("catalog:first").requestFocus() }
        if (ok.isSuccess) return
    }
}
