package com.sysalin.tv.core.debrid

import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore
import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.DebridSettings
import com.sysalin.tv.domain.model.StreamDebridCacheState
import javax.inject.Inject
import javax.inject.Singleton

/** How fetched debrid streams are presented, after the profile's debrid and badge settings. */
@Singleton
class DebridStreamPresentation @Inject constructor(
    private val debridSettingsDataStore: DebridSettingsDataStore,
    private val streamBadgeSettingsDataStore: StreamBadgeSettingsDataStore,
    private val formatter: DebridStreamFormatter,
) {
    /**
     * [result] as the stream list shows it with debrid on: with "cached only", without the
     * torrents the account does not have; the torrents it resolves named after the templates.
     */
    fun present(result: AddonStreams, settings: DebridSettings): AddonStreams {
        if (!settings.enabled) return result
        return result.copy(
            streams = result.streams
                .filterNot { settings.cachedOnly && it.debridCacheStatus?.state == StreamDebridCacheState.NOT_CACHED }
                .map { if (it.needsLocalDebridResolve()) formatter.format(it, settings) else it },
        )
    }
}
