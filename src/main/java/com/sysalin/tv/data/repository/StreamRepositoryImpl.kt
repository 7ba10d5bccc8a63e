package com.sysalin.tv.data.repository

import android.content.Context
import com.sysalin.tv.R
import com.sysalin.tv.core.debrid.DebridStreamPresentation
import com.sysalin.tv.core.debrid.LocalDebridAvailabilityService
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.network.safeApiCall
import com.sysalin.tv.core.plugin.PluginManager
import com.sysalin.tv.core.plugin.resolvePluginSeasonEpisode
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.mapper.toDomain
import com.sysalin.tv.data.mediaserver.ServerStreams
import com.sysalin.tv.data.remote.api.AddonApi
import com.sysalin.tv.data.remote.api.addonResourceUrl
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.DebridSettings
import com.sysalin.tv.domain.model.LocalScraperResult
import com.sysalin.tv.domain.model.PluginRepository
import com.sysalin.tv.domain.model.ScraperInfo
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.enabledAddons
import com.sysalin.tv.domain.model.scraperIdFromPluginBingeGroup
import com.sysalin.tv.domain.model.toStream
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.StreamRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

/**
 * Streams of a title from every source at once: the installed addons, the media servers that hold
 * it and the local scraper plugins. The fetch itself is FetchStreamsFromAllSourcesFlow and
 * StreamFetchFlowBlock with one job per source (AddonStreamFetch.kt, SourceStreamFetch.kt,
 * FetchStreamsSource.kt); this class gives them the requests, the failure texts and the merge.
 */
class StreamRepositoryImpl @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val api: AddonApi,
    private val addonRepository: AddonRepository,
    private val pluginManager: PluginManager,
    private val profileManager: ProfileManager,
    private val debridSettingsDataStore: DebridSettingsDataStore,
    internal val tmdbService: TmdbService,
    private val debridStreamPresentation: DebridStreamPresentation,
    internal val localDebridAvailabilityService: LocalDebridAvailabilityService,
    private val serverStreams: ServerStreams,
) : StreamRepository {

    data class StreamAttemptFailure(
        val providerName: String,
        val kind: StreamFailureKind,
        val detail: String,
    )

    enum class StreamFailureKind {
        MISSING,
        REQUEST_FAILED,
    }

    /** What the local scraper plugins are asked for: a TMDB (or IMDb) id and "movie" or "tv". */
    data class PluginRequest(
        val id: String,
        val mediaType: String,
        val source: String,
    )

    /** While true, the plugin search waits (it costs the device a lot, e.g. during playback). */
    internal val localPluginSearchPaused: Flow<Boolean>
        get() = pluginManager.searchPaused

    override fun getStreamsFromAllAddons(
        type: String,
        videoId: String,
        season: Int?,
        episode: Int?,
        forceRefresh: Boolean,
        bingeGroup: String?,
    ): Flow<NetworkResult<List<AddonStreams>>> = flow {
        val addons = runCatching { addonRepository.getInstalledAddons().first() }
            .getOrDefault(emptyList())
            .enabledAddons()
        val (videoSeason, videoEpisode) = resolvePluginSeasonEpisode(videoId, season, episode)
        val serverSources = serverStreams.sources(type, metaIdOfVideo(videoId), videoId, videoSeason, videoEpisode)
        val debridSettings = debridSettingsDataStore.settings.first()
        val hasCompatiblePlugins = pluginManager.hasEnabledScrapers(type)
        FetchStreamsFromAllSourcesFlow(
            type = type,
            videoId = videoId,
            continuePluginOnly = false,
            addons = addons,
            serverSources = serverSources,
            repository = this@StreamRepositoryImpl,
            debridSettings = debridSettings,
            hasCompatiblePlugins = hasCompatiblePlugins,
            season = season,
            episode = episode,
            priorityBingeGroup = bingeGroup,
            preferredPluginOnly = false,
        ).invoke(this)
    }

    override suspend fun getStreamsFromAddon(addon: Addon, type: String, id: String): NetworkResult<List<Stream>> =
        when (val result = safeApiCall(context) { api.getStreams(addonResourceUrl(addon.baseUrl, "stream", type, id)) }) {
            is NetworkResult.Success -> NetworkResult.Success(
                result.data.streams.orEmpty().map { it.toDomain(addon.displayName, addon.logo) },
            )
            is NetworkResult.Error -> result
            NetworkResult.Loading -> NetworkResult.Loading
        }

    /**
     * Streams the addon embeds in its meta (in the video of [videoId]), for addons whose stream
     * resource has none; empty when the addon serves no meta or the video carries none.
     */
    internal suspend fun fetchInlineStreamsFromMeta(addon: Addon, type: String, videoId: String): List<Stream> {
        if (addon.resources.none { it.name == "meta" }) return emptyList()
        return try {
            val metaId = metaIdOfVideo(videoId)
            val response = api.getMeta(addonResourceUrl(addon.baseUrl, "meta", type, metaId))
            val videos = response.takeIf { it.isSuccessful }?.body()?.meta?.videos.orEmpty()
            val video = videos.firstOrNull { it.id == videoId }
                ?: videos.singleOrNull()?.takeIf { metaId == videoId }
            video?.streams.orEmpty().map { it.toDomain(addon.displayName, addon.logo) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** The title id an episode id belongs to: "tt1:2:3" → "tt1", "kitsu:7:5" → "kitsu:7". */
    private fun metaIdOfVideo(videoId: String): String {
        val parts = videoId.split(':')
        return when {
            parts.first().startsWith("tt") -> parts.first()
            parts.size > 2 -> parts.take(2).joinToString(":")
            else -> videoId
        }
    }

    internal fun buildMissingStreamFailure(addon: Addon): StreamAttemptFailure =
        StreamAttemptFailure(
            providerName = addon.displayName,
            kind = StreamFailureKind.MISSING,
            detail = context.getString(R.string.stream_error_detail_no_streams_for_id),
        )

    /** A 404 means the addon has nothing for the id; any other error is a failed request. */
    internal fun buildAddonFailure(addon: Addon, error: NetworkResult.Error): StreamAttemptFailure =
        StreamAttemptFailure(
            providerName = addon.displayName,
            kind = if (error.code == 404) StreamFailureKind.MISSING else StreamFailureKind.REQUEST_FAILED,
            detail = error.message.ifBlank { context.getString(R.string.stream_error_detail_addon_request_failed) },
        )

    /**
     * The error shown when no source gave a stream: each source that failed, with why. Null when
     * none failed (every source just had nothing).
     */
    internal fun buildAggregateFailureMessage(
        type: String,
        videoId: String,
        sourceNames: List<String>,
        failures: List<StreamAttemptFailure>,
    ): String? {
        val failed = failures.filter { it.kind == StreamFailureKind.REQUEST_FAILED }
        if (failed.isEmpty()) return null
        val details = failed.joinToString("; ") { "${it.providerName}: ${it.detail}" }
        return "No streams for $type $videoId from ${sourceNames.size} source(s). $details"
    }

    /**
     * Puts a source's answer into the list shown: it replaces an earlier answer of the same source
     * in place, otherwise it goes after the others, so sources stay in the order they answered.
     * With debrid on, the result is presented as [DebridStreamPresentation] says ("cached only"
     * leaves out torrents the account does not have, and a source left with nothing is not shown).
     */
    internal fun mergePresentedResult(
        accumulated: MutableList<AddonStreams>,
        result: AddonStreams,
        debridSettings: DebridSettings,
    ) {
        val presented = debridStreamPresentation.present(result, debridSettings)
        val index = accumulated.indexOfFirst { it.addonName == presented.addonName }
        when {
            presented.streams.isEmpty() -> if (index >= 0) accumulated.removeAt(index)
            index >= 0 -> accumulated[index] = presented
            else -> accumulated += presented
        }
    }

    /**
     * The plugin request for a title: its TMDB id, else its IMDb id; null when it has neither
     * (plugins then are not asked).
     */
    internal fun buildPluginRequest(tmdbId: String?, type: String, videoId: String): PluginRequest? {
        val mediaType = if (type.equals("movie", ignoreCase = true)) "movie" else "tv"
        tmdbId?.takeIf { it.isNotBlank() }?.let { return PluginRequest(it, mediaType, "tmdb") }
        val imdbId = videoId.substringBefore(':').takeIf { it.startsWith("tt") } ?: return null
        return PluginRequest(imdbId, mediaType, "imdb")
    }

    /**
     * Runs the enabled scrapers and sends each one's streams to [resultChannel] as it finishes.
     * The scraper of [priorityBingeGroup] runs first; with [preferredOnly] it runs alone.
     */
    internal suspend fun streamLocalPlugins(
        id: String,
        mediaType: String,
        source: String,
        season: Int?,
        episode: Int?,
        priorityBingeGroup: String?,
        preferredOnly: Boolean,
        resultChannel: Channel<AddonStreams>,
    ) {
        val groupByRepository = pluginManager.groupStreamsByRepository.first()
        val repositoriesById = pluginManager.repositories.first().associateBy { it.url }
        pluginManager.executeScrapersStreaming(
            id = id,
            idSource = source,
            mediaType = mediaType,
            season = season,
            episode = episode,
            preferredScraperId = scraperIdFromPluginBingeGroup(priorityBingeGroup),
            preferredOnly = preferredOnly,
        ).collect(StreamLocalPluginsCollector(this, groupByRepository, repositoriesById, resultChannel))
    }

    /** The source name plugin streams are shown under: the scraper, or its repository when grouped. */
    internal fun pluginAddonName(
        scraper: ScraperInfo,
        groupByRepository: Boolean,
        repositoriesById: Map<String, PluginRepository>,
    ): String {
        if (!groupByRepository) return scraper.name
        val repository = scraper.pluginId?.let { repositoriesById[it] }
        return repository?.name?.takeIf { it.isNotBlank() } ?: scraper.name
    }

    internal fun toPluginStream(result: LocalScraperResult, scraper: ScraperInfo, pluginName: String): Stream =
        result.toStream(scraper).copy(addonName = pluginName, pluginSourceName = scraper.name)
}
