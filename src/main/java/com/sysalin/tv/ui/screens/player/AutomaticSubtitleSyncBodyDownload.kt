/*
 * Downloads the selected subtitle's body and hands it to whoever awaits the CompletableDeferred,
 * which receives the text, or null if the download fails.
 */
package com.sysalin.tv.ui.screens.player

import android.util.Log
import com.sysalin.tv.domain.model.Subtitle
import com.sysalin.tv.ui.screens.player.autosync.AutomaticSubtitleSync
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

internal suspend fun automaticSubtitleSyncBodyDownload(
    selectedUrl: String,
    selectedSubtitle: Subtitle,
    selectedBodyDeferred: CompletableDeferred<String?>
) {
    val selectedBody = try {
        AutomaticSubtitleSync.downloadSubtitleBody(
            selectedUrl,
            selectedSubtitle.headers ?: emptyMap(),
            selectedSubtitle.lang
        )
    } catch (e: CancellationException) {
        // Rethrowing lets cancellation propagate, and the deferred is then left uncompleted.
        throw e
    } catch (e: Exception) {
        Log.w("PlayerViewModel", "AUTO_SYNC_V2 subtitle download failed", e)
        null
    }
    selectedBodyDeferred.complete(selectedBody)
}
