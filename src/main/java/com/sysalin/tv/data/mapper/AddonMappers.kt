/*
 * Converts addon protocol DTOs into domain models: a manifest into an Addon with its resources and
 * catalogs, catalog items, full metas with their videos, and streams with their subtitles and
 * client-resolve data. Entries that lack the one field needed to use them (a blank id, url, name
 * or type) are dropped by returning null into mapNotNull, and missing optional fields get defaults
 * or fallbacks such as the catalog's type or a numbered episode label. The meta mapper calls the
 * video mapper, which maps each stream with the default empty addon name and null logo, and the
 * stream mapper passes its addon name and logo on to each subtitle.
 */
package com.sysalin.tv.data.mapper

import com.sysalin.tv.data.remote.dto.AddonManifestDto
import com.sysalin.tv.data.remote.dto.CatalogExtraDto
import com.sysalin.tv.data.remote.dto.ManifestCatalogDto
import com.sysalin.tv.data.remote.dto.MetaDto
import com.sysalin.tv.data.remote.dto.MetaPreviewDto
import com.sysalin.tv.data.remote.dto.StreamClientResolveDto
import com.sysalin.tv.data.remote.dto.StreamDto
import com.sysalin.tv.data.remote.dto.SubtitleDto
import com.sysalin.tv.data.remote.dto.VideoDto
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.AddonResource
import com.sysalin.tv.domain.model.CatalogDescriptor
import com.sysalin.tv.domain.model.CatalogExtra
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.MetaCastMember
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.MetaTrailer
import com.sysalin.tv.domain.model.PosterShape
import com.sysalin.tv.domain.model.ProxyHeaders
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.StreamBehaviorHints
import com.sysalin.tv.domain.model.StreamClientResolve
import com.sysalin.tv.domain.model.Subtitle
import com.sysalin.tv.domain.model.Video

/**
 * The addon installed from [baseUrl] (the manifest url without "/manifest.json"). Resources given
 * by name only take the addon's types and idPrefixes.
 */
fun AddonManifestDto.toDomain(baseUrl: String, enabled: Boolean = true): Addon {
    // Blank type strings are removed, and the same filtered list is given as both types and
    // rawTypes.
    val addonTypes = types.orEmpty().filter { it.isNotBlank() }
    return Addon(
        id = id.orEmpty(),
        name = name.orEmpty(),
        version = version.orEmpty(),
        description = description,
        logo = logo,
        background = background,
        baseUrl = baseUrl.trim().removeSuffix("/manifest.json").trimEnd('/'),
        types = addonTypes,
        rawTypes = addonTypes,
        idPrefixes = idPrefixes.orEmpty(),
        resources = resources.orEmpty().mapNotNull(::toAddonResource),
        catalogs = catalogs.orEmpty().mapNotNull { it.toDomain() },
        enabled = enabled,
    )
}

/**
 * A resource arrives either as a bare name or as an object with name, types and idPrefixes; any
 * other shape, or a blank name, gives null. In the object form only string elements of the lists
 * are kept, and a missing or non-list field stays null, as for a bare name.
 */
private fun toAddonResource(raw: Any?): AddonResource? = when (raw) {
    is String -> raw.takeIf { it.isNotBlank() }?.let { AddonResource(name = it) }
    is Map<*, *> -> (raw["name"] as? String)?.takeIf { it.isNotBlank() }?.let { name ->
        AddonResource(
            name = name,
            types = (raw["types"] as? List<*>)?.filterIsInstance<String>(),
            idPrefixes = (raw["idPrefixes"] as? List<*>)?.filterIsInstance<String>(),
        )
    }
    else -> null
}

/** A catalog without type or id cannot be requested and is dropped. */
fun ManifestCatalogDto.toDomain(): CatalogDescriptor? {
    val catalogType = type?.takeIf { it.isNotBlank() } ?: return null
    val catalogId = id?.takeIf { it.isNotBlank() } ?: return null
    // An explicit extra list wins, even an empty one; only when it is null are extras built from
    // extraSupported, each required if extraRequired also names it. For extraSupported
    // ["search","genre"] and extraRequired ["search"], search is required and genre optional, both
    // with no options.
    val extras = extra?.mapNotNull { it.toDomain() }
        ?: extraSupported.orEmpty().map { name ->
            CatalogExtra(name = name, isRequired = extraRequired.orEmpty().contains(name))
        }
    // A blank or missing catalog name falls back to the catalog id.
    return CatalogDescriptor(
        apiType = catalogType,
        id = catalogId,
        name = name?.takeIf { it.isNotBlank() } ?: catalogId,
        extra = extras.map { extra ->
            // Legacy manifests list genre options beside the extras.
            if (extra.name == "genre" && extra.options.isEmpty() && !genres.isNullOrEmpty()) {
                // Applies only when the genre extra has no options of its own and the manifest's
                // genres list is non-empty.
                extra.copy(options = genres)
            } else {
                extra
            }
        },
    )
}

/**
 * Extras with a blank name give null; isRequired holds only for an explicit true, and a missing
 * optionsLimit becomes 1.
 */
private fun CatalogExtraDto.toDomain(): CatalogExtra? {
    val extraName = name?.takeIf { it.isNotBlank() } ?: return null
    return CatalogExtra(
        name = extraName,
        isRequired = isRequired == true,
        options = options.orEmpty(),
        optionsLimit = optionsLimit ?: 1,
    )
}

/**
 * Matching ignores case and surrounding spaces; null or any unknown value falls back to POSTER.
 */
private fun posterShapeOf(value: String?): PosterShape = when (value?.trim()?.lowercase()) {
    "landscape" -> PosterShape.LANDSCAPE
    "square" -> PosterShape.SQUARE
    else -> PosterShape.POSTER
}

/**
 * A decimal comma is accepted: " 7,5 " becomes "7.5" and then 7.5; anything unparsable gives null.
 */
private fun ratingOf(value: String?): Double? = value?.trim()?.replace(',', '.')?.toDoubleOrNull()

/** A catalog item of type [fallbackType] (the catalog's) when the item names none. */
fun MetaPreviewDto.toDomain(fallbackType: String): MetaPreview? {
    // An item without a usable id cannot be opened and gives null.
    val itemId = id?.takeIf { it.isNotBlank() } ?: return null
    // The genres list is preferred over the singular genre field, and the poster url is kept
    // twice, as poster and rawPosterUrl.
    return MetaPreview(
        id = itemId,
        apiType = type?.takeIf { it.isNotBlank() } ?: fallbackType,
        name = name.orEmpty(),
        poster = poster,
        posterShape = posterShapeOf(posterShape),
        background = background,
        logo = logo,
        description = description,
        releaseInfo = releaseInfo,
        released = released,
        runtime = runtime,
        imdbRating = ratingOf(imdbRating),
        genres = genres ?: genre.orEmpty(),
        ageRating = ageRating,
        status = status,
        country = country,
        language = language,
        rawPosterUrl = poster,
        landscapePoster = landscapePoster,
    )
}

/**
 * The full meta. [episodeLabel] ("Episode") names episodes that come without a title, as
 * "Episode 3"; videos without an id are dropped, the rest are ordered by season and episode.
 */
fun MetaDto.toDomain(episodeLabel: String): Meta {
    // A missing id becomes an empty string rather than dropping the meta.
    val metaId = id.orEmpty()
    // The imdbId falls back to the meta id when that starts with "tt"; cast members without a name
    // and trailers without a source are dropped. Videos sort by season, then episode, with a null
    // in either treated as Int.MAX_VALUE, so S1E2, S0E1 and a seasonless E1 end up as S0E1, S1E2,
    // then the seasonless one.
    return Meta(
        id = metaId,
        type = type.orEmpty(),
        name = name.orEmpty(),
        poster = poster,
        posterShape = posterShapeOf(posterShape),
        background = background,
        logo = logo,
        description = description,
        releaseInfo = releaseInfo,
        released = released,
        runtime = runtime,
        imdbRating = ratingOf(imdbRating),
        imdbId = imdbId ?: metaId.takeIf { it.startsWith("tt") },
        genres = genres ?: genre.orEmpty(),
        director = director.orEmpty(),
        writer = writer.orEmpty(),
        cast = cast.orEmpty(),
        castMembers = appExtras?.cast.orEmpty().mapNotNull { member ->
            member.name?.takeIf { it.isNotBlank() }?.let {
                MetaCastMember(name = it, character = member.character, photo = member.photo, tmdbId = member.tmdbId)
            }
        },
        country = country,
        language = language,
        ageRating = ageRating,
        status = status,
        trailers = trailers.orEmpty().mapNotNull { trailer ->
            trailer.source?.takeIf { it.isNotBlank() }?.let {
                MetaTrailer(
                    source = it,
                    type = trailer.type,
                    name = trailer.name,
                    lang = trailer.lang,
                    official = trailer.official,
                    size = trailer.size,
                )
            }
        },
        videos = videos.orEmpty()
            .mapNotNull { it.toDomain(episodeLabel) }
            .sortedWith(compareBy<Video>({ it.season ?: Int.MAX_VALUE }, { it.episode ?: Int.MAX_VALUE })),
    )
}

fun VideoDto.toDomain(episodeLabel: String): Video? {
    val videoId = id?.takeIf { it.isNotBlank() } ?: return null
    // The episode number comes from episode, else from number.
    val episodeNumber = episode ?: number
    // The title falls through title, name, then label plus number, then "": with label "Episode",
    // no title or name and number 3, it is "Episode 3".
    val videoTitle = title?.takeIf { it.isNotBlank() }
        ?: name?.takeIf { it.isNotBlank() }
        ?: episodeNumber?.let { "$episodeLabel $it" }
        ?: ""
    // The overview falls back to description; nested streams are mapped without an addon name or
    // logo.
    return Video(
        id = videoId,
        title = videoTitle,
        released = released,
        thumbnail = thumbnail,
        season = season,
        episode = episodeNumber,
        overview = overview ?: description,
        runtime = runtime,
        streams = streams.orEmpty().map { it.toDomain() },
    )
}

/** A stream as the addon sent it; the caller stamps the addon's name and logo on it. */
fun StreamDto.toDomain(addonName: String = "", addonLogo: String? = null): Stream = Stream(
    name = name,
    title = title,
    description = description,
    url = url,
    ytId = ytId,
    infoHash = infoHash?.lowercase(),
    fileIdx = fileIdx,
    externalUrl = externalUrl,
    behaviorHints = behaviorHints?.let { hints ->
        StreamBehaviorHints(
            notWebReady = hints.notWebReady,
            bingeGroup = hints.bingeGroup,
            countryWhitelist = hints.countryWhitelist,
            proxyHeaders = hints.proxyHeaders?.let { ProxyHeaders(request = it.request, response = it.response) },
            videoHash = hints.videoHash,
            videoSize = hints.videoSize,
            filename = hints.filename,
        )
    },
    sources = sources,
    subtitles = subtitles?.mapNotNull { it.toDomain(addonName, addonLogo) },
    size = size,
    addonName = addonName,
    addonLogo = addonLogo,
    clientResolve = clientResolve?.toDomain(),
)

/**
 * Copies client-resolve data field by field; each nested level (stream, raw, parsed) stays null
 * when its DTO is missing.
 */
private fun StreamClientResolveDto.toDomain(): StreamClientResolve = StreamClientResolve(
    type = type,
    service = service,
    infoHash = infoHash,
    fileIdx = fileIdx,
    magnetUri = magnetUri,
    sources = sources,
    filename = filename,
    torrentName = torrentName,
    size = size,
    season = season,
    episode = episode,
    stream = stream?.let { s ->
        StreamClientResolve.Stream(
            raw = s.raw?.let { raw ->
                StreamClientResolve.Raw(
                    filename = raw.filename,
                    torrentName = raw.torrentName,
                    parsed = raw.parsed?.let { p ->
                        StreamClientResolve.Parsed(
                            rawTitle = p.rawTitle,
                            parsedTitle = p.parsedTitle,
                            resolution = p.resolution,
                            quality = p.quality,
                            codec = p.codec,
                            edition = p.edition,
                            audio = p.audio,
                            channels = p.channels,
                            hdr = p.hdr,
                            group = p.group,
                        )
                    },
                )
            },
        )
    },
)

/** A subtitle without a url cannot be loaded and is dropped; the id falls back to the url. */
fun SubtitleDto.toDomain(addonName: String = "", addonLogo: String? = null): Subtitle? {
    // The addon name and logo come from the caller, which for streams is the stream mapper passing
    // its own; a missing lang becomes an empty string.
    val subtitleUrl = url?.takeIf { it.isNotBlank() } ?: return null
    return Subtitle(
        id = id?.takeIf { it.isNotBlank() } ?: subtitleUrl,
        url = subtitleUrl,
        lang = lang.orEmpty(),
        addonName = addonName,
        addonLogo = addonLogo,
    )
}
