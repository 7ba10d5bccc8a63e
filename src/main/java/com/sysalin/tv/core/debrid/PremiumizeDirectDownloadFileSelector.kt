/*
 * Picks a Premiumize direct-download file through the shared selectDebridFile. It accepts only
 * files with a non-blank link and a video extension, uses the path (empty when null) as the debug
 * path, and treats a missing size as 0.
 */
package com.sysalin.tv.core.debrid

import com.sysalin.tv.data.remote.dto.PremiumizeDirectDownloadFileDto
import com.sysalin.tv.domain.model.StreamClientResolve
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PremiumizeDirectDownloadFileSelector @Inject constructor() {
    fun selectFile(
        files: List<PremiumizeDirectDownloadFileDto>,
        resolve: StreamClientResolve,
        season: Int?,
        episode: Int?,
    ): PremiumizeDirectDownloadFileDto? = selectDebridFile(
        files = files,
        resolve = resolve,
        season = season,
        episode = episode,
        getDebugPath = { it.path.orEmpty() },
        getAccept = { !it.link.isNullOrBlank() && it.displayName().hasDebridVideoExtension() },
        getSize = { it.size ?: 0L },
    )
}
