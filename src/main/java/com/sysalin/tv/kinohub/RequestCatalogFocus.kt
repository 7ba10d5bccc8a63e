package com.sysalin.tv.kinohub

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Worst case is ten attempts and about 300 ms of waiting before giving up without focus.
 */
internal suspend fun requestCatalogFocus(
    requesters: HashMap<String, FocusRequester>,
) {
    // Up to 10 focus attempts, each one preceded by a 30 ms delay.
    delay(30L)
    repeat(10) { attempt ->
        val requested = runCatching {
            requesters.requester("catalog:first").requestFocus()
        }.isSuccess
        if (requested) return
        // No wait after the tenth attempt, since nothing would follow it.
        if (attempt + 1 < 10) {
            delay(30L)
        }
    }
}
