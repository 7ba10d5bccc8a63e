package com.sysalin.tv.core.streams

import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.StreamBadge
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** How streams show their badges, after the profile's badge settings. */
@Singleton
class StreamBadgePresentation @Inject constructor(
    private val streamBadgeSettingsDataStore: StreamBadgeSettingsDataStore,
) {
    /** The profile's badge rules, compiled once per change. */
    val filters: Flow<List<CompiledStreamBadgeFilter>> = streamBadgeSettingsDataStore.rules.map(StreamBadgeMatcher::compile)

    /** [streams] with the badges [filters] give them; equal badges are one instance. */
    fun withBadges(streams: List<Stream>, filters: List<CompiledStreamBadgeFilter>): List<Stream> {
        if (filters.isEmpty()) return streams
        val pool = HashMap<String, StreamBadge>()
        return streams.map { it.copy(badges = StreamBadgeMatcher.matchedBadgesPooled(it, filters, pool)) }
    }
}
