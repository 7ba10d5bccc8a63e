/*
 * Waits 50 ms so the reordered list can update, then brings the requester's item into view.
 */
package com.sysalin.tv.ui.screens.addon

import androidx.compose.foundation.relocation.BringIntoViewRequester

suspend fun revealAfterMoveDown(bringIntoViewRequester: BringIntoViewRequester) {
    kotlinx.coroutines.delay(50)
    bringIntoViewRequester.bringIntoView()
}
