package com.sysalin.tv.data.repository

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.domain.repository.MetaRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/** One episode by its season and number, with its title when known. */
data class EpisodeMappingEntry(
    val season: Int,
    val episode: Int,
    val title: String?,
)

/** The episode list of a series as the installed addons number it. */
@Singleton
class AddonEpisodeListService @Inject constructor(
    private val metaRepository: MetaRepository,
) {
    /**
     * The regular episodes (specials, season 0, left out) of [contentId] from the first addon
     * that has its meta, ordered by season and episode; empty when no addon has it.
     */
    suspend fun episodes(contentId: String, type: String): List<EpisodeMappingEntry> {
        val result = metaRepository.getMetaFromAllAddons(type, contentId).first { it !is NetworkResult.Loading }
        val meta = (result as? NetworkResult.Success)?.data ?: return emptyList()
        return meta.videos
            .mapNotNull { video ->
                val season = video.season?.takeIf { it > 0 } ?: return@mapNotNull null
                val episode = video.episode?.takeIf { it > 0 } ?: return@mapNotNull null
                EpisodeMappingEntry(season, episode, video.title.takeIf { it.isNotBlank() })
            }
            .distinctBy { it.season to it.episode }
            .sortedWith(compareBy({ it.season }, { it.episode }))
    }
}
