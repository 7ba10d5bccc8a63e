package com.sysalin.tv.ui.screens.detail

import com.sysalin.tv.domain.model.EpisodeShuffleSettings
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What the detail pages keep for the rest of the app session, shared by every detail view model:
 * the episode-shuffle settings chosen per title.
 */
@Singleton
class MetaDetailsSessionState @Inject constructor() {
    val shuffleSettings: MutableMap<String, EpisodeShuffleSettings> = ConcurrentHashMap()
}
