/*
 * Chooses a Torbox torrent file through the shared selectDebridFile. A file counts when its MIME
 * type starts with video/, in any case, or its name has a video extension. The debug path is the
 * first non-blank of name, absolute path and short name, else empty, and a missing size is 0.
 */
package com.sysalin.tv.core.debrid

import com.sysalin.tv.data.remote.dto.TorboxTorrentFileDto
import com.sysalin.tv.domain.model.StreamClientResolve
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TorboxFileSelector @Inject constructor() {

    fun selectFile(
        files: List<TorboxTorrentFileDto>,
        resolve: StreamClientResolve,
        season: Int?,
        episode: Int?,
    ): TorboxTorrentFileDto? = selectDebridFile(
        files = files,
        resolve = resolve,
        season = season,
        episode = episode,
        getDebugPath = { file ->
            listOf(file.name, file.absolutePath, file.shortName)
                .firstOrNull { !it.isNullOrBlank() }
                .orEmpty()
        },
        getAccept = { file ->
            file.mimeType.orEmpty().startsWith("video/", ignoreCase = true) ||
                file.displayName().hasDebridVideoExtension()
        },
        getSize = { it.size ?: 0L },
    )
}
