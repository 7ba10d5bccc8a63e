package com.sysalin.tv.core.plugin

import com.sysalin.tv.domain.model.LocalScraperResult
import com.sysalin.tv.domain.model.PluginRepository
import com.sysalin.tv.domain.model.ScraperInfo
import com.sysalin.tv.domain.model.PluginTestResult
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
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

    /** Every scraper of every repository, enabled or not. */
    val allScrapers: Flow<List<ScraperInfo>> = scrapers.asStateFlow()

    /**
     * Adds the repository whose manifest is at [url] (or reads it again when it is added already)
     * with the scrapers the manifest lists. Fails when the manifest cannot be fetched or read.
     */
    suspend fun addRepository(url: String): Result<Unit> = runCatching {
        val repositoryUrl = url.trim().removeSuffix("/")
        val manifest = fetchRepositoryManifest(repositoryUrl)
        val repository = PluginRepository(
            url = repositoryUrl,
            name = manifest.stringOrEmpty("name").ifBlank { repositoryUrl },
            description = manifest.stringOrEmpty("description"),
            version = manifest.stringOrEmpty("version"),
            lastUpdated = System.currentTimeMillis(),
        )
        val enabledBefore = scrapers.value.filter { it.pluginId == repositoryUrl }.associate { it.id to it.enabled }
        val listed = (manifest["scrapers"] as? JsonArray).orEmpty().mapNotNull { element ->
            val scraper = element as? JsonObject ?: return@mapNotNull null
            val id = scraper.stringOrEmpty("id").ifBlank { return@mapNotNull null }
            ScraperInfo(
                id = id,
                name = scraper.stringOrEmpty("name").ifBlank { id },
                description = scraper.stringOrEmpty("description"),
                version = scraper.stringOrEmpty("version").ifBlank { "1.0.0" },
                filename = scraper.stringOrEmpty("filename"),
                supportedTypes = scraper.strings("supportedTypes"),
                enabled = enabledBefore[id] ?: ((scraper["enabled"] as? JsonPrimitive)?.booleanOrNull ?: true),
                logo = scraper.stringOrEmpty("logo").ifBlank { null },
                contentLanguage = scraper.strings("contentLanguage"),
                formats = scraper.strings("formats"),
                pluginId = repositoryUrl,
            )
        }
        _repositories.value = _repositories.value.filterNot { it.url == repositoryUrl } + repository
        scrapers.value = scrapers.value.filterNot { it.pluginId == repositoryUrl } + listed
    }

    suspend fun refreshRepository(url: String): Result<Unit> = addRepository(url)

    fun removeRepository(url: String) {
        _repositories.value = _repositories.value.filterNot { it.url == url }
        scrapers.value = scrapers.value.filterNot { it.pluginId == url }
    }

    fun setScraperEnabled(scraperId: String, enabled: Boolean) {
        scrapers.value = scrapers.value.map { if (it.id == scraperId) it.copy(enabled = enabled) else it }
    }

    fun setRepositoryScrapersEnabled(url: String, enabled: Boolean) {
        scrapers.value = scrapers.value.map { if (it.pluginId == url) it.copy(enabled = enabled) else it }
    }

    /** Tries the scraper on a known title. Without a scraper runtime the test always fails. */
    suspend fun testScraper(scraperId: String): PluginTestResult {
        val scraper = scrapers.value.firstOrNull { it.id == scraperId }
            ?: return PluginTestResult(success = false, message = "Unknown scraper: $scraperId")
        return PluginTestResult(
            success = false,
            message = "No scraper runtime in this build",
            logs = listOf("${scraper.name} ${scraper.version} (${scraper.filename})"),
        )
    }

    private suspend fun fetchRepositoryManifest(url: String): JsonObject = withContext(Dispatchers.IO) {
        val manifestUrl = if (url.endsWith(".json")) url else "$url/manifest.json"
        httpClient.newCall(Request.Builder().url(manifestUrl).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            Json.parseToJsonElement(response.body?.string().orEmpty()).jsonObject
        }
    }

    private fun JsonObject.stringOrEmpty(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

    private fun JsonObject.strings(key: String): List<String> =
        (this[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()

    private val httpClient by lazy { OkHttpClient() }
}
