package com.sysalin.tv.ui.components

import androidx.lifecycle.ViewModel
import com.sysalin.tv.data.local.PluginDataStore
import com.sysalin.tv.data.mediaserver.ServerRepository
import com.sysalin.tv.data.mediaserver.ServerStreams
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.MetaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.first

/** Tells whether a title can be played from any installed source before its streams are asked. */
@HiltViewModel
class PlaybackAvailabilityViewModel @Inject constructor(
    private val addonRepository: AddonRepository,
    private val pluginDataStore: PluginDataStore,
    private val metaRepository: MetaRepository,
    private val serverRepository: ServerRepository,
    private val serverStreams: ServerStreams,
) : ViewModel() {

    /**
     * True when an enabled addon offers streams for the type and id (its stream resource names the
     * type and, when it lists id prefixes, one matches), or a connected media server has the title.
     */
    suspend fun isPlayable(type: String, id: String, videoId: String? = null, season: Int? = null, episode: Int? = null): Boolean {
        val addons = addonRepository.getInstalledAddons().first().filter { it.enabled }
        val fromAddon = addons.any { addon ->
            addon.resources.any { resource ->
                resource.name == "stream" &&
                    (resource.types ?: addon.types).any { it.equals(type, ignoreCase = true) } &&
                    (resource.idPrefixes ?: addon.idPrefixes).let { prefixes -> prefixes.isEmpty() || prefixes.any { id.startsWith(it) } }
            }
        }
        if (fromAddon) return true
        return runCatching { serverStreams.sources(type, id, videoId, season, episode).isNotEmpty() }.getOrDefault(false)
    }
}
