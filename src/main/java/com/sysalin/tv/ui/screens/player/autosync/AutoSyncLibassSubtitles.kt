/*
 * Stores retimed ASS subtitle bodies for each AssHandler and track id, and feeds them to libass.
 * wrapParser records each ASS track id it sees for a handler and wraps the parser so it can look
 * up a stored body. apply resolves an id against those recorded ids, stores the UTF-8 body and
 * pushes it through replaceTrack.
 */
package com.sysalin.tv.ui.screens.player.autosync

import androidx.annotation.OptIn
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.text.SubtitleParser
import com.sysalin.tv.libass.media.AssHandler
import com.sysalin.tv.libass.media.parser.AssFullSubtitleParser
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.withContext

object AutoSyncLibassSubtitles {
    /**
     * The maps are wrapped for synchronization, but compound getOrPut-then-write steps still lock
     * the map explicitly.
     */
    private val retimedByHandler = Collections.synchronizedMap(WeakHashMap<AssHandler, MutableMap<String, ByteArray>>())
    private val trackIdsByHandler = Collections.synchronizedMap(WeakHashMap<AssHandler, MutableSet<String>>())

    fun wrapParser(
        assHandler: AssHandler,
        format: Format,
        parser: SubtitleParser,
    ): SubtitleParser {
        if (parser !is AssFullSubtitleParser) return parser
        // A track without a format id could never be matched by apply, so it keeps the unwrapped
        // parser.
        val trackId = format.id ?: return parser
        synchronized(trackIdsByHandler) {
            val ids = trackIdsByHandler.getOrPut(assHandler) {
                ConcurrentHashMap.newKeySet()
            }
            ids += trackId
        }
        // The body is read only when the lambda runs, so text applied after wrapping can still be
        // returned.
        return RetimedAssSubtitleParser(parser) { retimedBody(assHandler, trackId) }
    }

    @OptIn(UnstableApi::class)
    suspend fun apply(
        assHandler: AssHandler,
        trackId: String,
        retimedText: String,
    ) {
        val body = retimedText.toByteArray(Charsets.UTF_8)
        // Example: trackId "2" with recorded ids ["0:1", "0:2"] resolves to "0:2". With no
        // recorded ids it stays "2".
        val matchedTrackId = libassTrackId(trackId, trackIdsByHandler[assHandler].orEmpty())
        synchronized(retimedByHandler) {
            retimedByHandler
                .getOrPut(assHandler) { ConcurrentHashMap() }[matchedTrackId] = body
        }
        val format = Format.Builder()
            .setId(matchedTrackId)
            .setSampleMimeType(MimeTypes.TEXT_SSA)
            .build()
        withContext(AutomaticSubtitleSync.autoSyncDispatcher) {
            assHandler.replaceTrack(format, body)
        }
    }

    // Prefers an exact id match, then a known id ending in ":<trackId>", else the id itself.
    internal fun libassTrackId(trackId: String, knownIds: Collection<String>): String {
        knownIds.firstOrNull { it == trackId }?.let { return it }
        return knownIds.firstOrNull { it.endsWith(":$trackId") } ?: trackId
    }

    fun clear(assHandler: AssHandler?) {
        if (assHandler == null) return
        // Only the bodies are dropped; recorded track ids remain for later apply calls to resolve
        // against.
        retimedByHandler.remove(assHandler)
    }

    internal fun retimedBody(assHandler: AssHandler, trackId: String): ByteArray? =
        synchronized(retimedByHandler) {
            retimedByHandler[assHandler]?.get(trackId)
        }
}
