/*
 * Mirrors the JSON of the Stremio addon protocol as Moshi data classes: the manifest with its
 * catalogs, catalog pages of previews, full metas with their videos, and stream and subtitle
 * replies. The types nest. MetaResponseDto holds a MetaDto, whose videos may carry their own
 * StreamDto list. Each StreamDto can hold behavior hints and a client-resolve block that leads
 * down to parsed release details. Object entries in a manifest's resources arrive as generic maps,
 * not typed classes.
 */
package com.sysalin.tv.data.remote.dto

import com.squareup.moshi.Json

// Wire shapes of the Stremio addon protocol. Every field is optional on the wire: addons differ a
// lot in what they fill, so the mappers decide what a missing field means.

data class AddonManifestDto(
    val id: String? = null,
    val name: String? = null,
    val version: String? = null,
    val description: String? = null,
    val logo: String? = null,
    val background: String? = null,
    val types: List<String>? = null,
    val idPrefixes: List<String>? = null,
    /** Each entry is a resource name (String) or an object with name, types and idPrefixes. */
    val resources: List<Any?>? = null,
    val catalogs: List<ManifestCatalogDto>? = null,
)

/**
 * One catalog that a manifest offers; [extra] and the legacy lists may both be set, and they
 * describe the same parameters.
 */
data class ManifestCatalogDto(
    val type: String? = null,
    val id: String? = null,
    val name: String? = null,
    val extra: List<CatalogExtraDto>? = null,
    /** Legacy form of [extra]: the names it supports and the ones it requires. */
    val extraSupported: List<String>? = null,
    val extraRequired: List<String>? = null,
    val genres: List<String>? = null,
)

/**
 * One extra parameter of a catalog, such as search or genre; [options] lists its allowed values
 * and [optionsLimit] caps how many may be picked.
 */
data class CatalogExtraDto(
    val name: String? = null,
    val isRequired: Boolean? = null,
    val options: List<String>? = null,
    val optionsLimit: Int? = null,
)

/**
 * One page of a catalog; [hasMore] is nullable, so an addon that omits it gives no signal about
 * further pages.
 */
data class CatalogResponseDto(
    val metas: List<MetaPreviewDto>? = null,
    val hasMore: Boolean? = null,
)

/**
 * A title as it appears in a catalog row, a lighter shape than MetaDto, which adds credits,
 * trailers, videos and imdb_id.
 */
data class MetaPreviewDto(
    val id: String? = null,
    val type: String? = null,
    val name: String? = null,
    val poster: String? = null,
    val posterShape: String? = null,
    val background: String? = null,
    val logo: String? = null,
    val description: String? = null,
    val releaseInfo: String? = null,
    val released: String? = null,
    val runtime: String? = null,
    /** A string ("7.8") in the protocol; numbers are read as text too. */
    val imdbRating: String? = null,
    val genres: List<String>? = null,
    /** Older addons send "genre" instead of "genres". */
    val genre: List<String>? = null,
    val country: String? = null,
    val language: String? = null,
    val ageRating: String? = null,
    val status: String? = null,
    val landscapePoster: String? = null,
)

/**
 * Wrapper around a meta reply; [meta] is left null when the addon sends none.
 */
data class MetaResponseDto(
    val meta: MetaDto? = null,
)

/**
 * Full record of one title; as in MetaPreviewDto, genres may arrive as [genres] or [genre], and
 * [videos] lists the title's episodes or videos.
 */
data class MetaDto(
    val id: String? = null,
    val type: String? = null,
    val name: String? = null,
    val poster: String? = null,
    val posterShape: String? = null,
    val background: String? = null,
    val logo: String? = null,
    val description: String? = null,
    val releaseInfo: String? = null,
    val released: String? = null,
    val runtime: String? = null,
    val imdbRating: String? = null,
    @Json(name = "imdb_id") val imdbId: String? = null,
    val genres: List<String>? = null,
    val genre: List<String>? = null,
    val director: List<String>? = null,
    val writer: List<String>? = null,
    val cast: List<String>? = null,
    val country: String? = null,
    val language: String? = null,
    val ageRating: String? = null,
    val status: String? = null,
    val trailers: List<MetaTrailerDto>? = null,
    val videos: List<VideoDto>? = null,
    @Json(name = "app_extras") val appExtras: MetaAppExtrasDto? = null,
)

/**
 * One trailer; for YouTube trailers, [source] holds the video id.
 */
data class MetaTrailerDto(
    val source: String? = null,
    val type: String? = null,
    val name: String? = null,
    val lang: String? = null,
    val official: Boolean? = null,
    val size: Int? = null,
)

/** Extras some addons (Cinemeta) add: cast with character and photo. */
data class MetaAppExtrasDto(
    val cast: List<CastMemberDto>? = null,
)

/**
 * [tmdbId] is an Int, the same type TmdbApi.getPerson takes as its id.
 */
data class CastMemberDto(
    val name: String? = null,
    val character: String? = null,
    val photo: String? = null,
    val tmdbId: Int? = null,
)

/**
 * One episode or video of a meta; its number may be in [episode] or [number] and its title in
 * [title] or [name], so either of each pair may be the one set.
 */
data class VideoDto(
    val id: String? = null,
    val title: String? = null,
    /** Some addons name the episode "name" rather than "title". */
    val name: String? = null,
    val released: String? = null,
    val thumbnail: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    /** Older addons give the episode as "number". */
    val number: Int? = null,
    val overview: String? = null,
    val description: String? = null,
    val runtime: String? = null,
    val streams: List<StreamDto>? = null,
)

/**
 * Wrapper around a stream reply; [streams] is null when the addon sends none.
 */
data class StreamResponseDto(
    val streams: List<StreamDto>? = null,
)

/**
 * One playable source, which can arrive through a direct [url], a YouTube [ytId], a torrent
 * [infoHash] with [fileIdx], or an [externalUrl]; [size] is text, unlike the numeric sizes in the
 * hints and clientResolve.
 */
data class StreamDto(
    val name: String? = null,
    val title: String? = null,
    val description: String? = null,
    val url: String? = null,
    val ytId: String? = null,
    val infoHash: String? = null,
    val fileIdx: Int? = null,
    val externalUrl: String? = null,
    val behaviorHints: StreamBehaviorHintsDto? = null,
    val sources: List<String>? = null,
    val subtitles: List<SubtitleDto>? = null,
    val size: String? = null,
    val clientResolve: StreamClientResolveDto? = null,
)

/**
 * Playback hints for a stream; [bingeGroup] groups streams that suit playing the next episode, and
 * [videoSize] is a Long.
 */
data class StreamBehaviorHintsDto(
    val notWebReady: Boolean? = null,
    val bingeGroup: String? = null,
    val countryWhitelist: List<String>? = null,
    val proxyHeaders: ProxyHeadersDto? = null,
    val videoHash: String? = null,
    val videoSize: Long? = null,
    val filename: String? = null,
)

/**
 * Headers for proxying the stream: [request] headers to send when fetching it, and [response]
 * headers to apply to its reply.
 */
data class ProxyHeadersDto(
    val request: Map<String, String>? = null,
    val response: Map<String, String>? = null,
)

/**
 * Details of a stream the client resolves itself; the torrent may be named by [infoHash] or
 * [magnetUri], with [fileIdx], or [season] and [episode], pointing at a file.
 */
data class StreamClientResolveDto(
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
    val stream: ClientResolveStreamDto? = null,
)

/**
 * Holds only [raw]; every level of this chain is nullable.
 */
data class ClientResolveStreamDto(
    val raw: ClientResolveRawDto? = null,
)

/**
 * The release names as sent, plus [parsed], the attributes read from them.
 */
data class ClientResolveRawDto(
    val filename: String? = null,
    val torrentName: String? = null,
    val parsed: ClientResolveParsedDto? = null,
)

/**
 * Release attributes parsed from a name; [audio], [channels] and [hdr] are lists because one
 * release can carry several.
 */
data class ClientResolveParsedDto(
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

/**
 * Wrapper around a subtitle reply, with the same SubtitleDto entries that a stream may carry
 * inline.
 */
data class SubtitleResponseDto(
    val subtitles: List<SubtitleDto>? = null,
)

/**
 * [lang] is kept exactly as the addon sends it; no code format is checked here.
 */
data class SubtitleDto(
    val id: String? = null,
    val url: String? = null,
    val lang: String? = null,
)
