package com.sysalin.tv.domain.model

import kotlinx.serialization.Serializable

/**
 * One playable source as an addon (or a local plugin, a media server, a party host) offers it.
 * Follows the Stremio stream object: exactly one of url, infoHash, ytId or externalUrl is set.
 */
data class Stream(
    val name: String? = null,
    val title: String? = null,
    val description: String? = null,
    val url: String? = null,
    val ytId: String? = null,
    val infoHash: String? = null,
    val fileIdx: Int? = null,
    val externalUrl: String? = null,
    val behaviorHints: StreamBehaviorHints? = null,
    val sources: List<String>? = null,
    val subtitles: List<Subtitle>? = null,
    /** Human size text as the source gives it, e.g. "1.4 GB". */
    val size: String? = null,
    val addonName: String = "",
    val addonLogo: String? = null,
    val badges: List<StreamBadge> = emptyList(),
    /** Name of the local plugin (scraper) that found the stream, when it came from one. */
    val pluginSourceName: String? = null,
    val clientResolve: StreamClientResolve? = null,
    val debridCacheStatus: StreamDebridCacheStatus? = null,
    /** True once a debrid service has turned the torrent into a direct url. */
    val debridResolved: Boolean = false,
    /** The sound to play beside [url] when that carries the picture only (a YouTube video's adaptive format). */
    val audioUrl: String? = null,
) {
    /** A torrent the player must still stream or resolve: an info hash and no playable url. */
    val isTorrent: Boolean
        get() = url.isNullOrBlank() && !effectiveInfoHash.isNullOrBlank()

    /** A torrent the addon hands over for the app to resolve through a debrid service. */
    val isDirectDebrid: Boolean
        get() = clientResolve != null

    /** The url the player opens: the direct url, else the external one. */
    val streamUrl: String?
        get() = url?.takeIf { it.isNotBlank() } ?: externalUrl?.takeIf { it.isNotBlank() }

    /** The info hash, lower-cased, from the stream itself or from its client-resolve data. */
    val effectiveInfoHash: String?
        get() = (infoHash?.takeIf { it.isNotBlank() } ?: clientResolve?.infoHash?.takeIf { it.isNotBlank() })
            ?.lowercase()

    val effectiveFileIdx: Int?
        get() = fileIdx ?: clientResolve?.fileIdx

    /** A torrent that only the app's own debrid account can turn into a playable url. */
    fun needsLocalDebridResolve(): Boolean =
        !debridResolved && url.isNullOrBlank() && !effectiveInfoHash.isNullOrBlank()

    fun getDisplayNameOrNull(): String? =
        name?.takeIf { it.isNotBlank() } ?: title?.lineSequence()?.firstOrNull()?.takeIf { it.isNotBlank() }

    fun getDisplayDescription(): String? =
        description?.takeIf { it.isNotBlank() } ?: title?.takeIf { it.isNotBlank() && it != name }
}

/** Stremio `behaviorHints` of a stream. */
data class StreamBehaviorHints(
    val notWebReady: Boolean? = null,
    val bingeGroup: String? = null,
    val countryWhitelist: List<String>? = null,
    val proxyHeaders: ProxyHeaders? = null,
    val videoHash: String? = null,
    val videoSize: Long? = null,
    val filename: String? = null,
    /** Audio offset a local plugin asks for, and the audio language it applies to. */
    val audioDelayMs: Int? = null,
    val audioDelayLanguage: String? = null,
)

/** Headers to send with the request for the stream, and to put on the proxied response. */
data class ProxyHeaders(
    val request: Map<String, String>? = null,
    val response: Map<String, String>? = null,
)

/** A badge an imported badge filter puts on matching streams. */
@Serializable
data class StreamBadge(
    val name: String,
    val imageURL: String = "",
    val tagColor: String? = null,
    val tagStyle: String? = null,
    val textColor: String? = null,
    val borderColor: String? = null,
)

/**
 * What an addon hands over for the client to resolve itself through a debrid service: the
 * torrent, the file within it, and the addon's own parse of the release.
 */
data class StreamClientResolve(
    val type: String? = null,
    val service: String? = null,
    val infoHash: String? = null,
    val fileIdx: Int? = null,
    val magnetUri: String? = null,
    val sources: List<String>? = null,
    val filename: String? = null,
    val torrentName: String? = null,
    val size: Long? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val stream: Stream? = null,
) {
    data class Stream(
        val raw: Raw? = null,
    )

    data class Raw(
        val filename: String? = null,
        val torrentName: String? = null,
        val parsed: Parsed? = null,
    )

    data class Parsed(
        val rawTitle: String? = null,
        val parsedTitle: String? = null,
        val resolution: String? = null,
        val quality: String? = null,
        val codec: String? = null,
        val edition: String? = null,
        val audio: List<String>? = null,
        val channels: List<String>? = null,
        val hdr: List<String>? = null,
        val group: String? = null,
    )
}

enum class StreamDebridCacheState {
    UNKNOWN,
    CHECKING,
    CACHED,
    NOT_CACHED,
}

/** What the local debrid check found for a torrent stream. */
data class StreamDebridCacheStatus(
    val state: StreamDebridCacheState = StreamDebridCacheState.UNKNOWN,
    val provider: String? = null,
    val cachedName: String? = null,
)
