package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.PlayerMediaSourceFactory
import com.sysalin.tv.ui.screens.player.PlayerPlaybackNetworking
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Automatic subtitle sync: loads subtitles and references and aligns their timelines. The work
 * runs on [autoSyncDispatcher], a small pool so sync never competes with playback for all cores.
 */
object AutomaticSubtitleSync {
    val autoSyncDispatcher: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(2)

    /** Downloads a subtitle body with its own headers; throws when the download fails. */
    suspend fun downloadSubtitleBody(url: String, headers: Map<String, String>, lang: String?): String =
        withContext(Dispatchers.IO) {
            val request = Request.Builder().url(url).apply {
                PlayerMediaSourceFactory.sanitizeHeaders(headers).forEach { (name, value) -> header(name, value) }
            }.build()
            PlayerPlaybackNetworking.playbackHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for subtitle lang=$lang")
                response.body?.string() ?: throw IOException("Empty subtitle body lang=$lang")
            }
        }
}
