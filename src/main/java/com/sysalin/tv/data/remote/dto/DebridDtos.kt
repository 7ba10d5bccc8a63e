package com.sysalin.tv.data.remote.dto

import com.squareup.moshi.Json

/** The last segment of a "/"-separated path, or the whole text when it has none. */
private fun lastPathSegment(path: String?): String =
    path.orEmpty().trimEnd('/').substringAfterLast('/')

// ---- Real-Debrid -------------------------------------------------------------------------

data class RealDebridAddMagnetDto(
    val id: String,
    val uri: String? = null,
)

data class RealDebridTorrentInfoDto(
    val id: String,
    val filename: String? = null,
    val hash: String? = null,
    val bytes: Long? = null,
    /** "magnet_conversion", "waiting_files_selection", "queued", "downloading", "downloaded", ... */
    val status: String? = null,
    val progress: Double? = null,
    val files: List<RealDebridTorrentFileDto>? = null,
    /** Hoster links of the selected files, in file order. */
    val links: List<String>? = null,
)

data class RealDebridTorrentFileDto(
    val id: Int? = null,
    /** Path inside the torrent, starting with "/". */
    val path: String? = null,
    val bytes: Long? = null,
    /** 1 when the file is selected for download. */
    val selected: Int? = null,
) {
    fun displayName(): String = lastPathSegment(path)
}

data class RealDebridUnrestrictDto(
    val id: String? = null,
    val filename: String? = null,
    val mimeType: String? = null,
    val filesize: Long? = null,
    val link: String? = null,
    val download: String? = null,
    val streamable: Int? = null,
)

// ---- TorBox ------------------------------------------------------------------------------

/** Every TorBox reply wraps its payload in this envelope. */
data class TorboxResponseDto<T>(
    val success: Boolean = false,
    val error: String? = null,
    val detail: String? = null,
    val data: T? = null,
)

data class TorboxCreateTorrentDto(
    @Json(name = "torrent_id") val torrentId: Int? = null,
    val hash: String? = null,
    val name: String? = null,
)

data class TorboxTorrentDto(
    val id: Int,
    val hash: String? = null,
    val name: String? = null,
    val size: Long? = null,
    @Json(name = "download_finished") val downloadFinished: Boolean? = null,
    @Json(name = "download_present") val downloadPresent: Boolean? = null,
    @Json(name = "download_state") val downloadState: String? = null,
    val files: List<TorboxTorrentFileDto>? = null,
)

data class TorboxTorrentFileDto(
    val id: Int? = null,
    val name: String? = null,
    @Json(name = "absolute_path") val absolutePath: String? = null,
    @Json(name = "short_name") val shortName: String? = null,
    @Json(name = "mimetype") val mimeType: String? = null,
    val size: Long? = null,
) {
    /** The file's own name: the short name, else the last segment of its path. */
    fun displayName(): String =
        shortName?.takeIf { it.isNotBlank() }
            ?: lastPathSegment(name?.takeIf { it.isNotBlank() } ?: absolutePath)
}

/** One cached torrent in a TorBox availability check. */
data class TorboxCachedItemDto(
    val name: String? = null,
    val size: Long? = null,
    val hash: String? = null,
    val files: List<TorboxTorrentFileDto>? = null,
)

// ---- Premiumize --------------------------------------------------------------------------

data class PremiumizeDirectDownloadDto(
    /** "success" or "error". */
    val status: String? = null,
    val message: String? = null,
    val content: List<PremiumizeDirectDownloadFileDto>? = null,
)

data class PremiumizeDirectDownloadFileDto(
    val path: String? = null,
    val size: Long? = null,
    val link: String? = null,
    @Json(name = "stream_link") val streamLink: String? = null,
) {
    fun displayName(): String = lastPathSegment(path)
}

/** Cache check: one entry per requested item, in request order. */
data class PremiumizeCacheCheckDto(
    val status: String? = null,
    val message: String? = null,
    val response: List<Boolean>? = null,
    val filename: List<String?>? = null,
    val filesize: List<String?>? = null,
)

/** The files of the account's cloud storage. */
data class PremiumizeItemListDto(
    val status: String? = null,
    val message: String? = null,
    val files: List<PremiumizeItemDto>? = null,
)

data class PremiumizeItemDto(
    val id: String? = null,
    val name: String? = null,
    val path: String? = null,
    val size: Long? = null,
    val link: String? = null,
    @Json(name = "stream_link") val streamLink: String? = null,
)
