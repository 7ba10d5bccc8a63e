package com.sysalin.tv.ui.screens.player

private suspend fun automaticSubtitleSyncAppliedBody(selectedBody: String): String? {
    // Returns the input unchanged; the nullable return type is never null here.
    return selectedBody
}
