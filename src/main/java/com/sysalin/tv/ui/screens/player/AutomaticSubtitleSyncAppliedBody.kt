/*
 * Returns the given subtitle body unchanged, so the nullable result is never null here.
 */
package com.sysalin.tv.ui.screens.player

internal suspend fun automaticSubtitleSyncAppliedBody(selectedBody: String): String? {
    return selectedBody
}
