package com.sysalin.tv.core.plugin

import com.sysalin.tv.domain.model.LocalScraperResult
import com.sysalin.tv.domain.model.PluginRepository
import com.sysalin.tv.domain.model.ScraperInfo
import com.sysalin.tv.domain.model.PluginTestResult
import android.util.Log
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
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.json.jsonArray
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.Scriptable

/**
 * The local scraper plugins: the plugin repositories, their scrapers, and whether their streams
 * are grouped under the repository's name. One instance is shared by the app (see PluginModule).
 *
 * Scrapers are JavaScript files (a repository's `filename`, relative to its URL) run by Rhino: a
 * script defines `getStreams(id, idSource, mediaType, season, episode)` (idSource "tmdb" or "imdb",
 * mediaType "movie" or "tv", season and episode null for a movie) that returns an array of results
 * `{title, url, name?, quality?, size?, language?, headers?}`; its one outside call is
 * `fetch(url)`, which gives the body text through the app's client and throws on an HTTP error.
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
    fun hasEnabledScrapers(type: String): Boolean = enabledScrapers(type).isNotEmpty()

    private fun enabledScrapers(type: String): List<ScraperInfo> {
        val wanted = normalizePluginType(type)
        val enabledRepositories = _repositories.value.filter { it.enabled }.map { it.url }.toSet()
        return scrapers.value.filter { scraper ->
            scraper.enabled &&
                (scraper.pluginId == null || scraper.pluginId in enabledRepositories) &&
                scraper.supportedTypes.any { normalizePluginType(it) == wanted }
        }
    }

    /**
     * Runs the enabled scrapers for the title and emits each scraper's results as it finishes,
     * [preferredScraperId] first (alone with [preferredOnly]). A scraper that fails gives no results.
     */
    fun executeScrapersStreaming(
        id: String,
        idSource: String,
        mediaType: String,
        season: Int?,
        episode: Int?,
        preferredScraperId: String?,
        preferredOnly: Boolean,
    ): Flow<Pair<ScraperInfo, List<LocalScraperResult>>> = flow {
        val enabled = enabledScrapers(mediaType).sortedBy { it.id != preferredScraperId }
        val scrapersToRun = if (preferredOnly) enabled.filter { it.id == preferredScraperId } else enabled
        for (scraper in scrapersToRun) {
            val results = runCatching { runScraper(scraper, id, idSource, mediaType, season, episode) }
                .onFailure { Log.e("PluginManager", "${scraper.name} failed: ${it.message}") }
                .getOrDefault(emptyList())
            emit(scraper to results)
        }
    }.flowOn(Dispatchers.IO)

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
                enabledPlatforms = scraper.strings("enabledPlatforms").ifEmpty { listOf("android", "androidtv") },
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

    /** Tries the scraper on a known title: a movie, else an episode of a series. */
    suspend fun testScraper(scraperId: String): PluginTestResult {
        val scraper = scrapers.value.firstOrNull { it.id == scraperId }
            ?: return PluginTestResult(success = false, message = "Unknown scraper: $scraperId")
        val movie = scraper.supportedTypes.isEmpty() || scraper.supportedTypes.any { normalizePluginType(it) == "movie" }
        val logs = listOf("${scraper.name} ${scraper.version} (${scraper.filename})")
        return withContext(Dispatchers.IO) {
            runCatching {
                if (movie) runScraper(scraper, TEST_MOVIE_TMDB_ID, "tmdb", "movie", null, null)
                else runScraper(scraper, TEST_SERIES_TMDB_ID, "tmdb", "tv", 1, 1)
            }.fold(
                onSuccess = { PluginTestResult(success = true, message = "${it.size} results", results = it, logs = logs) },
                onFailure = { PluginTestResult(success = false, message = it.message ?: it.javaClass.simpleName, logs = logs) },
            )
        }
    }

    /** Fetches the scraper's script, runs its `getStreams` for the title and reads the results it returns. */
    private fun runScraper(
        scraper: ScraperInfo,
        id: String,
        idSource: String,
        mediaType: String,
        season: Int?,
        episode: Int?,
    ): List<LocalScraperResult> {
        val base = scraper.pluginId?.let { if (it.endsWith(".json")) it.substringBeforeLast("/") else it }
        val script = fetchText("$base/${scraper.filename}")
        val cx = Context.enter()
        try {
            // Interpreted: Android cannot load the classes Rhino would compile.
            cx.optimizationLevel = -1
            cx.languageVersion = Context.VERSION_ES6
            val scope = cx.initSafeStandardObjects()
            scope.put("fetch", scope, ScriptFetch())
            cx.evaluateString(scope, script, scraper.filename, 1, null)
            val getStreams = scope.get("getStreams", scope) as? Function
                ?: throw IllegalStateException("${scraper.filename} defines no getStreams")
            val returned = getStreams.call(cx, scope, scope, arrayOf(id, idSource, mediaType, season, episode))
            val json = NativeJSON.stringify(cx, scope, returned, null, null) as? String ?: "[]"
            return Json.parseToJsonElement(json).jsonArray.mapNotNull { element ->
                val result = element as? JsonObject ?: return@mapNotNull null
                LocalScraperResult(
                    title = result.stringOrEmpty("title").ifBlank { result.stringOrEmpty("name") },
                    name = result.stringOrEmpty("name").ifBlank { null },
                    url = result.stringOrEmpty("url").ifBlank { return@mapNotNull null },
                    quality = result.stringOrEmpty("quality").ifBlank { null },
                    size = result.stringOrEmpty("size").ifBlank { null },
                    language = result.stringOrEmpty("language").ifBlank { null },
                    headers = (result["headers"] as? JsonObject)?.mapValues { (it.value as? JsonPrimitive)?.contentOrNull.orEmpty() },
                )
            }
        } finally {
            Context.exit()
        }
    }

    /** The scripts' `fetch(url)`: the body text, through the app's client; a failure is a script error. */
    private inner class ScriptFetch : BaseFunction() {
        override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<out Any?>): Any =
            try {
                fetchText(Context.toString(args.getOrNull(0)))
            } catch (e: IOException) {
                throw Context.reportRuntimeError(e.message ?: e.javaClass.simpleName)
            }
    }

    private fun fetchText(url: String): String =
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            response.body?.string().orEmpty()
        }

    private suspend fun fetchRepositoryManifest(url: String): JsonObject = withContext(Dispatchers.IO) {
        val manifestUrl = if (url.endsWith(".json")) url else "$url/manifest.json"
        Json.parseToJsonElement(fetchText(manifestUrl)).jsonObject
    }

    private fun JsonObject.stringOrEmpty(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

    private fun JsonObject.strings(key: String): List<String> =
        (this[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()

    private val httpClient by lazy { OkHttpClient() }

    private companion object {
        /** The titles a scraper test asks for (TMDB ids): a movie, and the first episode of a series. */
        const val TEST_MOVIE_TMDB_ID = "550"
        const val TEST_SERIES_TMDB_ID = "1399"
    }
}
