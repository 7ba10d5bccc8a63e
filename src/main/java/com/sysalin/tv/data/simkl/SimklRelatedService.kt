package com.sysalin.tv.data.simkl

import com.sysalin.tv.core.tracking.parseTrackingExternalIds
import com.sysalin.tv.data.repository.SimklIdResolver
import com.sysalin.tv.domain.model.MetaPreview
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.Serializable

/** A title Simkl relates to another (similar, or recommended by its users). */
@Serializable
internal data class SimklRelatedItemDto(
    val title: String? = null,
    val year: Int? = null,
    val poster: String? = null,
    val type: String? = null,
    val ids: SimklIds = SimklIds(),
)

/** Titles related to a movie or show on Simkl: user recommendations first, then similar ones. */
@Singleton
class SimklRelatedService @Inject constructor(
    private val apiClient: SimklApiClient,
    private val simklIdResolver: SimklIdResolver,
) {
    /** [type] is "movie" or "series"; empty when Simkl does not know the title. */
    suspend fun related(contentId: String, type: String): List<MetaPreview> {
        val simklId = simklId(contentId) ?: return emptyList()
        val isMovie = type.equals("movie", ignoreCase = true)
        val path = if (isMovie) "/movies/$simklId" else "/tv/$simklId"
        val response = apiClient.execute(SimklApiRequest(SimklHttpMethod.GET, path, query = mapOf("extended" to "full")))
        val detail = SimklApiSyncRemote.json.decodeFromString<SimklDetailDto>(response.body)
        return (detail.usersRecommendations.orEmpty() + detail.similar.orEmpty())
            .mapNotNull { it.toMetaPreview(if (isMovie) "movie" else "series") }
            .distinctBy { it.id }
    }

    /** The Simkl id in the content id, else looked up: IMDb/TMDB by Simkl's id search, anime ids by the resolver. */
    private suspend fun simklId(contentId: String): Long? {
        val ids = parseTrackingExternalIds(contentId)
        ids.simkl?.let { return it }
        val (key, value) = ids.imdb?.let { "imdb" to it } ?: ids.tmdb?.let { "tmdb" to it.toString() } ?: run {
            val (source, id) = ids.mal?.let { "mal" to it } ?: ids.kitsu?.let { "kitsu" to it } ?: return null
            return simklIdResolver.resolveIds(source, id.toString())?.simklId
        }
        val response = apiClient.execute(SimklApiRequest(SimklHttpMethod.GET, "/search/id", query = mapOf(key to value)))
        return SimklApiSyncRemote.json.decodeFromString<List<SimklRelatedItemDto>>(response.body).firstOrNull()?.ids?.simkl
    }

    private fun SimklRelatedItemDto.toMetaPreview(fallbackType: String): MetaPreview? {
        val contentId = SimklMedia(title, year, ids).canonicalContentId().ifEmpty { return null }
        val itemType = when (type?.lowercase()) {
            "movie", "movies" -> "movie"
            null -> fallbackType
            else -> "series"
        }
        return MetaPreview(
            id = contentId,
            apiType = itemType,
            name = title.orEmpty(),
            poster = poster?.let { "$POSTER_BASE$it$POSTER_SUFFIX" },
            releaseInfo = year?.toString(),
        )
    }

    private companion object {
        const val POSTER_BASE = "https://simkl.in/posters/"
        const val POSTER_SUFFIX = "_m.jpg"
    }
}
