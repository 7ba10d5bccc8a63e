package com.sysalin.tv.core.player

import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.EpisodeShuffleStore
import com.sysalin.tv.data.local.WatchedItemsPreferences
import com.sysalin.tv.domain.model.EpisodeShuffle
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.domain.repository.WatchProgressRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/** Plays a show's episodes in shuffled order, after the profile's shuffle picks and watch state. */
@Singleton
class EpisodeShufflePlayback @Inject constructor(
    private val store: EpisodeShuffleStore,
    private val shuffle: EpisodeShuffle,
    private val progressRepository: WatchProgressRepository,
    private val watchedPreferences: WatchedItemsPreferences,
    private val profileManager: ProfileManager,
) {
    /**
     * The episode to play after [currentVideoId] when [meta]'s show plays in shuffle (started from
     * the shuffle dialog, whose settings reshuffle on each launch): a random one after the show's
     * settings and watch state, never the one that just played. Null plays on in order.
     */
    suspend fun nextEpisode(meta: Meta, currentVideoId: String?): Video? {
        val settings = store.settings(meta.id).first()
        if (!settings.reshuffleOnLaunch) return null
        val watched = watchedPreferences.items.first()
            .filter { it.contentId == meta.id && it.season != null && it.episode != null }
            .mapTo(HashSet()) { it.season!! to it.episode!! }
        meta.videos.firstOrNull { it.id == currentVideoId }?.let { current ->
            if (current.season != null && current.episode != null) watched += current.season to current.episode
        }
        val progress = progressRepository.getAllEpisodeProgress(meta.id).first()
        repeat(2) {
            shuffle.pick(meta, watched, progress, settings.includeWatched)?.takeIf { it.id != currentVideoId }?.let { return it }
        }
        return null
    }
}
