package com.sysalin.tv.data.repository

import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.data.remote.dto.TraktIdsDto
import com.sysalin.tv.data.remote.dto.TraktListItemDto
import com.sysalin.tv.data.remote.dto.TraktMediaDto
import com.sysalin.tv.domain.model.MetaPreview
import java.time.Instant

/** The app's content id of a Trakt title: its IMDb id, else "tmdb:<id>", else null. */
internal fun TraktIdsDto.toContentId(): String? =
    imdb?.trim()?.takeIf { it.startsWith("tt") } ?: tmdb?.let { "tmdb:$it" }

internal fun TraktIdsDto.toTrackingExternalIds(): TrackingExternalIds =
    TrackingExternalIds(imdb = imdb?.trim()?.takeIf { it.isNotEmpty() }, tmdb = tmdb, tvdb = tvdb?.toString(), trakt = trakt)

internal fun TrackingExternalIds.toTraktIds(): TraktIdsDto =
    TraktIdsDto(trakt = trakt, imdb = imdb, tmdb = tmdb, tvdb = tvdb?.toLongOrNull())

/** A list entry as a catalog item ("movie" or "series"); null for entries without a usable id. */
internal fun TraktListItemDto.toMetaPreview(): MetaPreview? {
    val (media, type) = movie?.let { it to "movie" } ?: show?.let { it to "series" } ?: return null
    return media.toMetaPreview(type)
}

internal fun TraktMediaDto.toMetaPreview(type: String): MetaPreview? {
    val id = ids?.toContentId() ?: return null
    return MetaPreview(id = id, apiType = type, name = title.orEmpty(), releaseInfo = year?.toString())
}

/** Trakt's ISO-8601 UTC times ("2024-01-02T03:04:05.000Z") to epoch ms; null when unreadable. */
internal fun parseTraktTime(value: String?): Long? =
    value?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }

internal fun formatTraktTime(epochMs: Long): String = Instant.ofEpochMilli(epochMs).toString()

/** "Bearer <token>", the Authorization header of Trakt user calls. */
internal fun bearer(accessToken: String): String = "Bearer $accessToken"
