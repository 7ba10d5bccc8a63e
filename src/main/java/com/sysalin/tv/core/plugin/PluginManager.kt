package com.sysalin.tv.core.plugin

import com.sysalin.tv.domain.model.LocalScraperResult
import com.sysalin.tv.domain.model.PluginRepository
import com.sysalin.tv.domain.model.ScraperInfo
import com.sysalin.tv.domain.model.normalizePluginType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * The local scraper plugins: the plugin repositories, their scrapers, and whether their streams
 * are grouped under the repository's name. One instance is shared by the app (see PluginModule).
 *
 * Scrapers are scripts that a plugin runtime executes; this build carries no such runtime and
 * loads no scraper, so no scraper is enabled and a search yields nothing.
 */
class PluginManager {
    private val _repositories = MutableStateFlow<List<PluginRepository>>(emptyList())
    private val scrapers = MutableStateFlow<List<ScraperInfo>>(emptyList())
    private val _groupStreamsByRepository = MutableStateFlow(false)
    private val _searchPaused = MutableStateFlow(false)

    val repositories: Flow<List<PluginRepository>> = _repositories.asStateFlow()

    /** Whether plugin streams are listed under their repository's name instead of the scraper's. */
    val groupStreamsByRepository: Flow<Boolean> = _groupStreamsByRepository.asStateFlow()

    /** While true, plugin searches wait. */
    val searchPaused: Flow<Boolean> = _searchPaused.asStateFlow()

    /** Whether any enabled scraper of an enabled repository serves [type] ("movie", "series", ...). */
    fun hasEnabledScrapers(type: String): Boolean {
        val wanted = normalizePluginType(type)
        val enabledRepositories = _repositories.value.filter { it.enabled }.map { it.url }.toSet()
        return scrapers.value.any { scraper ->
            scraper.enabled &&
                (scraper.pluginId == null || scraper.pluginId in enabledRepositories) &&
                scraper.supportedTypes.any { normalizePluginType(it) == wanted }
        }
    }

    /**
     * Runs the enabled scrapers for the title and emits each scraper's results as it finishes,
     * [preferredScraperId] first (alone with [preferredOnly]). Nothing is emitted: no scraper
     * runtime is part of this build.
     */
    fun executeScrapersStreaming(
        id: String,
        idSource: String,
        mediaType: String,
        season: Int?,
        episode: Int?,
        preferredScraperId: String?,
        preferredOnly: Boolean,
    ): Flow<Pair<ScraperInfo, List<LocalScraperResult>>> = emptyFlow()
}
