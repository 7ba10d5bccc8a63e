/*
 * Adapts the local plugin scraper flow: each scraper's batch of results becomes a single
 * AddonStreams pushed into a shared channel, named by the repository's plugin naming rules.
 */
package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.LocalScraperResult
import com.sysalin.tv.domain.model.PluginRepository
import com.sysalin.tv.domain.model.ScraperInfo
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects results from the local plugin scraper flow and sends them
 * to the result channel.
 */
internal class StreamLocalPluginsCollector(
    private val repository: StreamRepositoryImpl,
    private val groupByRepository: Boolean,
    private val repositoriesById: Map<String, PluginRepository>,
    private val resultChannel: Channel<AddonStreams>
) : FlowCollector<Pair<ScraperInfo, List<LocalScraperResult>>> {
    override suspend fun emit(value: Pair<ScraperInfo, List<LocalScraperResult>>) {
        val (scraper, results) = value
        // Scrapers with no results send nothing, so the channel never receives an empty
        // AddonStreams.
        if (results.isEmpty()) return
        val pluginName = repository.pluginAddonName(scraper, groupByRepository, repositoriesById)
        // All results from one scraper share the same plugin name, which may group scrapers by
        // repository.
        val streams = results.map { result ->
            repository.toPluginStream(result, scraper, pluginName)
        }
        // send suspends while the channel cannot accept the item, which slows this collector and
        // the upstream flow.
        resultChannel.send(AddonStreams(addonName = pluginName, addonLogo = null, streams = streams))
        Log.d("StreamRepositoryImpl", "Streamed ${results.size} results from ${scraper.name}")
    }
}
