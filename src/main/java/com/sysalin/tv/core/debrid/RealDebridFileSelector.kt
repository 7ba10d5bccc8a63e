/*
 * Chooses a Real-Debrid torrent file through the shared selectDebridFile. It accepts names with a
 * video extension, uses the path (empty when null) as the debug path, and uses bytes, or 0 when
 * absent, as the size.
 */
package com.sysalin.tv.core.debrid

import com.sysalin.tv.data.remote.dto.RealDebridTorrentFileDto
import com.sysalin.tv.domain.model.StreamClientResolve
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RealDebridFileSelector @Inject constructor() {

    fun selectFile(
        files: List<RealDebridTorrentFileDto>,
        resolve: StreamClientResolve,
        season: Int?,
        episode: Int?,
    ): RealDebridTorrentFileDto? = selectDebridFile(
        files = files,
        resolve = resolve,
        season = season,
        episode = episode,
        getDebugPath = { it.path.orEmpty() },
        getAccept = { it.displayName().hasDebridVideoExtension() },
        getSize = { it.bytes ?: 0L },
    )
}
