package com.sysalin.tv.ui.screens.home

import com.sysalin.tv.domain.model.WatchProgress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * Worker for a single concurrency-bounded next-up resolution.
 *
 * `semaphore` limits in-flight work; the permit is held for the whole
 * resolution and released on completion or failure.
 *
 * `onPartialUpdate` is called every [partialPublishBatchSize] resolutions
 * so the UI can show next-up cards progressively. It receives the
 * **accumulated** list of [nextUpByContent], not just the newly-resolved batch.
 */
internal suspend fun CoroutineScope.resolveNextUpJob(
    semaphore: Semaphore,
    processedContentIds: MutableSet<String>,
    progress: WatchProgress,
    model: HomeViewModel,
    showUnairedNextUp: Boolean,
    debug: CwDebugSession?,
    /**
     * Shared mutable accumulator; updated under [mergeMutex] each time
     * a job resolves.
     */
    nextUpByContent: LinkedHashMap<String, ContinueWatchingItem.NextUp>,
    mergeMutex: Mutex,
    resolvedSinceLastPublish: AtomicInteger,
    partialPublishBatchSize: Int,
    onPartialUpdate: suspend (List<ContinueWatchingItem.NextUp>) -> Unit,
) = semaphore.withPermit {
    // Marked before resolving so other jobs see it as taken; undone below when no meta is cached.
    processedContentIds.add(progress.contentId)
    val effectiveProgress = model.watchProgressRepository.prepareNextUpSeed(progress)
    val nextUp = buildNextUpItem(model, effectiveProgress, showUnairedNextUp, debug)
    
    if (nextUp == null) {
        // Cache is shared across concurrent jobs. Lookup tries the progress's own type, then
        // "series", then "tv".
        val meta = synchronized(model.cwMetaCache) {
            model.cwMetaCache["${progress.contentType}:${progress.contentId}"]
                ?: model.cwMetaCache["series:${progress.contentId}"]
                ?: model.cwMetaCache["tv:${progress.contentId}"]
        }
        val hasMeta = meta != null
        
        if (!hasMeta) {
            // Without meta the seed is neither negative-cached nor kept marked as processed.
            processedContentIds.remove(progress.contentId)
        } else {
            // Negative-cache this seed; the recheck time is derived from the
            // earliest revalidation time of the cached meta.
            model.cwNoNextUpSeeds[buildNextUpSeedCacheKey(progress, showUnairedNextUp)] = noNextUpRecheckAt(
                meta?.earliestRevalidationMs(),
                System.currentTimeMillis(),
            )
        }
        
        logNextUpDecision(
            "drop contentId=${progress.contentId} name=${progress.name} reason=buildNextUpItem-null metaResolved=$hasMeta"
        )
        return@withPermit
    }

    // A successful build clears any earlier no-next-up entry for this seed.
    model.cwNoNextUpSeeds.remove(buildNextUpSeedCacheKey(progress, showUnairedNextUp))
    
    val fullyWatched = model.fullyWatchedSeriesIds.fullyWatchedSeriesIds.value
    if (fullyWatched.contains(progress.contentId)) {
        val nextEpisodeAired = nextUp.info.hasAired
        when (fullyWatchedNextUpAction(nextEpisodeAired)) {
            FullyWatchedNextUpAction.KEEP_WITH_BADGE -> Unit
            FullyWatchedNextUpAction.KEEP_AND_CLEAR_BADGE -> {
                model.clearStaleFullyWatchedForAiredNextUp(
                    contentId = progress.contentId,
                    season = nextUp.info.season,
                    episode = nextUp.info.episode,
                )
                logNextUpDecision(
                    "keep contentId=${progress.contentId} name=${progress.name} reason=aired-next-up-cleared-fully-watched-badge next=${nextUp.info.season}x${nextUp.info.episode}"
                )
            }
        }
    }
    
    // Counter reset and list copy happen under the lock, so each batch publishes once and receives
    // a copy rather than the live map. Only non-null results count. With batch size 3, the 3rd,
    // 6th, … resolutions publish.
    val snapshot = mergeMutex.withLock {
        nextUpByContent[progress.contentId] = nextUp
        if (resolvedSinceLastPublish.incrementAndGet() >= partialPublishBatchSize) {
            resolvedSinceLastPublish.set(0)
            nextUpByContent.values.toList()
        } else null
    }
    
    if (snapshot != null) {
        // Called outside the lock so a slow consumer doesn't block other jobs' merges.
        onPartialUpdate(snapshot)
    }
}
