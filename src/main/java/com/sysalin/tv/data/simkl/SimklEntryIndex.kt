/*
 * Builds a read-only lookup over a list of Simkl library entries by mapping alias keys (each
 * external id with a source prefix, plus the bare lowercased IMDb id) and lowercased titles to
 * ascending arrays of list positions, and by caching each position's external ids and provider
 * item id. Every lookup first checks that the caller passed the very list instance the index
 * describes, and otherwise falls back to a linear scan using the entry-level matching helpers. On
 * the indexed path, candidate positions are gathered from the buckets, sorted and de-duplicated,
 * then confirmed one by one with the full matching rules. withUpdatedEntry returns a new index
 * after one slot changes and shares unchanged maps, arrays and bucket arrays with the old one, so
 * bucket arrays are only ever replaced, never written in place.
 */
package com.sysalin.tv.data.simkl

import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.core.tracking.parseTrackingExternalIds

// ---------- Helpers ----------

private fun SimklMedia.normalizedTitleKey(): String? =
    title?.trim()?.lowercase()?.takeIf { it.isNotBlank() }

/**
 * Iterate over all alias keys for a set of external IDs.
 */
inline fun TrackingExternalIds.forEachAliasKey(action: (String) -> Unit) {
    // Emits the same key set, in the same order, that the index stores for an entry; the IMDb id
    // is trimmed and lowercased and reported twice, once prefixed and once bare.
    simkl?.let { action("simkl:$it") }
    imdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let {
        action("imdb:$it")
        action(it)
    }
    tmdb?.let { action("tmdb:$it") }
    tvdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let { action("tvdb:$it") }
    mal?.let { action("mal:$it") }
    anidb?.let { action("anidb:$it") }
    anilist?.let { action("anilist:$it") }
    kitsu?.let { action("kitsu:$it") }
}

/**
 * Immutable lookup index over Simkl library entries, keyed by external ids and normalized titles.
 */
class SimklEntryIndex private constructor(
    private val entriesRef: List<SimklLibraryEntry>,
    private val externalIdsByIndex: Array<TrackingExternalIds?>,
    private val providerItemIdByIndex: Array<String?>,
    private val byAlias: Map<String, IntArray>,
    private val byTitle: Map<String, IntArray>
) {

    /**
     * Builds all structures in one ascending pass over the list, so every bucket ends up sorted
     * without an explicit sort. The alias map is sized for about three keys per entry.
     */
    constructor(entriesRef: List<SimklLibraryEntry>) : this(
        entriesRef = entriesRef,
        externalIdsByIndex = arrayOfNulls(entriesRef.size),
        providerItemIdByIndex = arrayOfNulls(entriesRef.size),
        byAlias = HashMap(maxOf(16, entriesRef.size * 3)),
        byTitle = HashMap(maxOf(16, entriesRef.size))
    ) {
        // Populate the index maps
        val aliasMap = byAlias as HashMap<String, IntArray>
        // The maps are declared read-only in the primary constructor, so they are cast back to
        // their HashMap type to be filled here, before the index is handed out.
        val titleMap = byTitle as HashMap<String, IntArray>

        for (i in entriesRef.indices) {
            val entry = entriesRef[i]
            // Entries without media get no keys and leave their cached ids and provider item id
            // null.
            val media = entry.media ?: continue
            val ids = media.toTrackingExternalIds()
            externalIdsByIndex[i] = ids
            providerItemIdByIndex[i] = media.simklTrackingProviderItemId()

            ids.simkl?.let { putIndex(aliasMap, "simkl:$it", i) }
            ids.imdb
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.lowercase()
                ?.let { imdb ->
                    putIndex(aliasMap, "imdb:$imdb", i)
                    // The bare IMDb id is also stored, so a raw content id without a prefix can
                    // hit this bucket directly.
                    putIndex(aliasMap, imdb, i)
                }
            ids.tmdb?.let { putIndex(aliasMap, "tmdb:$it", i) }
            ids.tvdb
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.lowercase()
                ?.let { tvdb -> putIndex(aliasMap, "tvdb:$tvdb", i) }
            ids.mal?.let { putIndex(aliasMap, "mal:$it", i) }
            ids.anidb?.let { putIndex(aliasMap, "anidb:$it", i) }
            ids.anilist?.let { putIndex(aliasMap, "anilist:$it", i) }
            ids.kitsu?.let { putIndex(aliasMap, "kitsu:$it", i) }

            // Titles are trimmed and lowercased, and blank titles get no key.
            media.normalizedTitleKey()?.let { key -> putIndex(titleMap, key, i) }
        }
    }

    /**
     * Checks reference identity, not contents: an equal but distinct list makes every lookup take
     * its linear fallback.
     */
    fun matchesEntries(entries: List<SimklLibraryEntry>): Boolean = entries === entriesRef

    /**
     * Returns an index for newEntries in which only slot index may differ from this one;
     * newEntries should be the list the caller will later pass to the lookups, or they will all
     * scan linearly.
     */
    fun withUpdatedEntry(
        newEntries: List<SimklLibraryEntry>,
        index: Int,
        updatedEntry: SimklLibraryEntry
    ): SimklEntryIndex {
        // The old title key is read from the stored list, so it reflects whatever entry the old
        // list held at that position.
        val previousKey = entriesRef.getOrNull(index)?.media?.normalizedTitleKey()
        val updatedMedia = updatedEntry.media
        val newExternalIds = updatedMedia?.toTrackingExternalIds()
        val newProviderItemId = updatedMedia?.simklTrackingProviderItemId()
        val nextKey = updatedMedia?.normalizedTitleKey()

        // If nothing indexed for this slot changed, reuse all existing structures
        if (index >= 0 && index < externalIdsByIndex.size && 
            newEntries.size == externalIdsByIndex.size &&
            externalIdsByIndex[index] == newExternalIds &&
            providerItemIdByIndex[index] == newProviderItemId &&
            previousKey == nextKey
        ) {
            // Same size and same indexed data for the slot, so only the list reference is swapped
            // and every structure is shared.
            return SimklEntryIndex(newEntries, externalIdsByIndex, providerItemIdByIndex, byAlias, byTitle)
        }

        // A shorter list is rebuilt from scratch, so no bucket keeps an index past its end.
        if (newEntries.size < externalIdsByIndex.size) return SimklEntryIndex(newEntries)

        // An index beyond the old size, for example when the list grew, has no previous ids, so
        // there is nothing to remove from the buckets.
        val previousIds = if (index in externalIdsByIndex.indices) externalIdsByIndex[index] else null
        val previousProviderItemId = if (index in providerItemIdByIndex.indices) providerItemIdByIndex[index] else null

        // Also true when the list size changed, even if this slot's ids did not. copyOf then
        // resizes the arrays: growing from 10 to 11 leaves slot 10 null.
        val idsChanged = !(index in externalIdsByIndex.indices &&
            newEntries.size == externalIdsByIndex.size &&
            previousIds == newExternalIds &&
            previousProviderItemId == newProviderItemId)
        // Copies are made only when something changed; the current arrays may be shared with other
        // instances and must not be written.
        val nextExternalIds = if (idsChanged) {
            externalIdsByIndex.copyOf(newEntries.size).apply { if (index in indices) this[index] = newExternalIds }
        } else externalIdsByIndex

        val nextProviderItemIds = if (idsChanged) {
            providerItemIdByIndex.copyOf(newEntries.size).apply { if (index in indices) this[index] = newProviderItemId }
        } else providerItemIdByIndex

        // HashMap(byAlias) is a shallow copy, so the bucket arrays it holds are shared with this
        // index; removeIndex and putIndexSorted replace arrays rather than edit them, which keeps
        // the older index unchanged.
        val nextAlias = if (previousIds == newExternalIds) {
            byAlias
        } else {
            HashMap(byAlias).also { map ->
                previousIds?.let { ids ->
                    ids.simkl?.let { removeIndex(map, "simkl:$it", index) }
                    ids.imdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let { imdb ->
                        removeIndex(map, "imdb:$imdb", index)
                        removeIndex(map, imdb, index)
                    }
                    ids.tmdb?.let { removeIndex(map, "tmdb:$it", index) }
                    ids.tvdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let { removeIndex(map, "tvdb:$it", index) }
                    ids.mal?.let { removeIndex(map, "mal:$it", index) }
                    ids.anidb?.let { removeIndex(map, "anidb:$it", index) }
                    ids.anilist?.let { removeIndex(map, "anilist:$it", index) }
                    ids.kitsu?.let { removeIndex(map, "kitsu:$it", index) }
                }
                // New keys go in with putIndexSorted because the slot can sit anywhere inside a
                // bucket. Example: bucket [2, 9] plus slot 5 gives [2, 5, 9].
                newExternalIds?.let { ids ->
                    if (index in nextExternalIds.indices) {
                        ids.simkl?.let { putIndexSorted(map, "simkl:$it", index) }
                        ids.imdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let { imdb ->
                            putIndexSorted(map, "imdb:$imdb", index)
                            putIndexSorted(map, imdb, index)
                        }
                        ids.tmdb?.let { putIndexSorted(map, "tmdb:$it", index) }
                        ids.tvdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let { putIndexSorted(map, "tvdb:$it", index) }
                        ids.mal?.let { putIndexSorted(map, "mal:$it", index) }
                        ids.anidb?.let { putIndexSorted(map, "anidb:$it", index) }
                        ids.anilist?.let { putIndexSorted(map, "anilist:$it", index) }
                        ids.kitsu?.let { putIndexSorted(map, "kitsu:$it", index) }
                    }
                }
            }
        }

        // Title buckets change only when the normalized title changed; the new key is added only
        // if the slot exists in the new arrays.
        val nextTitle = if (previousKey == nextKey) {
            byTitle
        } else {
            HashMap(byTitle).also { map ->
                previousKey?.let { removeIndex(map, it, index) }
                if (nextKey != null && index in nextExternalIds.indices) putIndexSorted(map, nextKey, index)
            }
        }
        return SimklEntryIndex(newEntries, nextExternalIds, nextProviderItemIds, nextAlias, nextTitle)
    }

    /**
     * Returns the entry with the lowest position whose ids share an identity with targetIds and
     * that passes predicate, if one is given.
     */
    fun firstSharingIdentityWith(
        entries: List<SimklLibraryEntry>,
        targetIds: TrackingExternalIds,
        predicate: ((SimklLibraryEntry) -> Boolean)? = null
    ): SimklLibraryEntry? {
        // The linear path applies the predicate before computing ids, in list order, so it also
        // yields the lowest matching position.
        if (!matchesEntries(entries)) {
            return entries.firstOrNull { entry ->
                if (predicate != null && !predicate(entry)) return@firstOrNull false
                val media = entry.media ?: return@firstOrNull false
                val ids = media.toTrackingExternalIds()
                sharesIdentityWith(ids, targetIds)
            }
        }

        // Lowest matching index across all alias buckets; each bucket is in ascending order
        var bestIndex = Int.MAX_VALUE
        // Buckets are ascending, so the scan stops once it reaches bestIndex, and at the first
        // hit. Example: simkl bucket [2, 7] where 2 fails and 7 matches sets bestIndex to 7; an
        // IMDb bucket [5] then sets it to 5, and a later bucket [6] is cut off at once.
        fun scan(candidates: IntArray?) {
            if (candidates == null) return
            for (idx in candidates) {
                if (idx >= bestIndex) break
                val entry = entries[idx]
                // Slots whose cached ids are null never match on this path.
                val ids = externalIdsByIndex[idx]
                if ((predicate == null || predicate(entry)) && ids != null && sharesIdentityWith(ids, targetIds)) {
                    bestIndex = idx
                    break
                }
            }
        }

        targetIds.simkl?.let { id -> scan(byAlias["simkl:$id"]) }
        targetIds.imdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let { imdb ->
            scan(byAlias["imdb:$imdb"])
            scan(byAlias[imdb])
        }
        targetIds.tmdb?.let { id -> scan(byAlias["tmdb:$id"]) }
        targetIds.tvdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let { tvdb ->
            scan(byAlias["tvdb:$tvdb"])
        }
        targetIds.mal?.let { id -> scan(byAlias["mal:$id"]) }
        targetIds.anidb?.let { id -> scan(byAlias["anidb:$id"]) }
        targetIds.anilist?.let { id -> scan(byAlias["anilist:$id"]) }
        targetIds.kitsu?.let { id -> scan(byAlias["kitsu:$id"]) }

        return if (bestIndex != Int.MAX_VALUE) entries[bestIndex] else null
    }

    /**
     * Returns the lowest-positioned entry whose canonical content id equals contentId ignoring
     * case, or whose ids share an identity with the ids parsed from contentId.
     */
    fun firstMatchingContentId(
        entries: List<SimklLibraryEntry>,
        contentId: String
    ): SimklLibraryEntry? {
        if (!matchesEntries(entries)) return entries.firstOrNull { it.matchesSimklContentId(contentId) }
        val parsed = parseTrackingExternalIds(contentId)
        // Candidate positions come back ascending and unique, so the first confirmed one is the
        // lowest.
        return collectCandidateIndices(parsed, contentId).asList().firstNotNullOfOrNull { idx ->
            val entry = entries[idx]
            val media = entry.media ?: return@firstNotNullOfOrNull null
            val canonicalMatches = media.canonicalContentId().equals(contentId, ignoreCase = true)
            val identityMatches = externalIdsByIndex[idx]?.let { ids -> sharesIdentityWith(parsed, ids) } == true
            entry.takeIf { canonicalMatches || identityMatches }
        }
    }

    /**
     * Returns every matching entry in list order. An entry also matches when its cached provider
     * item id equals trackingProviderItemId ignoring case; a null trackingProviderItemId never
     * matches that way.
     */
    fun matchingEntriesForContent(
        entries: List<SimklLibraryEntry>,
        contentId: String,
        trackingProviderItemId: String?
    ): List<SimklLibraryEntry> {
        val parsed = parseTrackingExternalIds(contentId)
        if (!matchesEntries(entries)) {
            return entries.filter { it.matchesContentWithParsedIds(contentId, parsed, trackingProviderItemId) }
        }

        // The provider item id is used as a bare, lowercased alias key, so it finds candidates
        // only if it equals some stored key.
        val candidateIndices = collectCandidateIndices(parsed, contentId, trackingProviderItemId)
        if (candidateIndices.isEmpty()) return emptyList()

        return candidateIndices.asList().mapNotNull { idx ->
            val entry = entries[idx]
            val entryProviderItemId = providerItemIdByIndex[idx]
            // A provider item id match is accepted before any check on media or ids.
            if (entryProviderItemId != null && entryProviderItemId.equals(trackingProviderItemId, ignoreCase = true)) {
                return@mapNotNull entry
            }
            val media = entry.media ?: return@mapNotNull null
            val canonicalMatches = media.canonicalContentId().equals(contentId, ignoreCase = true)
            val identityMatches = externalIdsByIndex[idx]?.let { ids -> sharesIdentityWith(parsed, ids) } == true
            entry.takeIf { canonicalMatches || identityMatches }
        }
    }

    /**
     * Returns the position of the first candidate that matches the scrobbled media and has the
     * same media type; failing that, the first candidate that matches regardless of type;
     * otherwise -1.
     */
    fun indexOfMatchingEntry(
        entries: List<SimklLibraryEntry>,
        result: SimklScrobbleResult
    ): Int {
        if (!matchesEntries(entries)) return indexOfMatchingEntryLinear(entries, result)
        val mediaIds = result.media.toTrackingExternalIds()
        val candidateIndices = collectCandidateIndicesForMedia(result.media, mediaIds)
        var fallbackIndex = -1
        for (idx in candidateIndices) {
            val entry = entries[idx]
            val media = entry.media ?: continue
            // Falls back to computing ids from the media when the cached slot is null.
            val ids = externalIdsByIndex[idx] ?: media.toTrackingExternalIds()
            if (!matchesTargetWithIds(media, ids, result.media, mediaIds)) continue
            if (entry.mediaType == result.mediaType) return idx
            if (fallbackIndex < 0) fallbackIndex = idx
        }
        return fallbackIndex
    }

    /**
     * Returns the lowest position whose media matches target, or -1; candidates include entries
     * that share only the normalized title, and matchesTargetWithIds decides.
     */
    fun indexOfMatchingMedia(
        entries: List<SimklLibraryEntry>,
        target: SimklMedia
    ): Int {
        if (!matchesEntries(entries)) return indexOfMatchingMediaLinear(entries, target)
        val targetIds = target.toTrackingExternalIds()
        val candidateIndices = collectCandidateIndicesForMedia(target, targetIds)
        for (idx in candidateIndices) {
            val media = entries[idx].media ?: continue
            val ids = externalIdsByIndex[idx] ?: media.toTrackingExternalIds()
            if (matchesTargetWithIds(media, ids, target, targetIds)) return idx
        }
        return -1
    }

    /**
     * Merges every bucket that the parsed ids, the raw content id or the provider item id point
     * to, then sorts and de-duplicates them into ascending unique positions.
     */
    private fun collectCandidateIndices(
        parsed: TrackingExternalIds,
        rawContentId: String? = null,
        providerItemId: String? = null
    ): IntArray {
        val buffer = IntArrayList()

        providerItemId?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let { 
            byAlias[it]?.let { list -> buffer.addAll(list) } 
        }
        if (rawContentId != null) {
            rawContentId.trim().takeIf { it.isNotEmpty() }?.lowercase()?.let { raw ->
                byAlias[raw]?.let { list -> buffer.addAll(list) }
                // A raw id without a colon is also tried as an IMDb id; for example, raw "x" looks
                // up both "x" and "imdb:x".
                if (!raw.contains(':')) {
                    byAlias["imdb:$raw"]?.let { list -> buffer.addAll(list) }
                }
            }
        }
        parsed.simkl?.let { byAlias["simkl:$it"]?.let { list -> buffer.addAll(list) } }
        parsed.imdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let { imdb ->
            byAlias["imdb:$imdb"]?.let { list -> buffer.addAll(list) }
            byAlias[imdb]?.let { list -> buffer.addAll(list) }
        }
        parsed.tmdb?.let { byAlias["tmdb:$it"]?.let { list -> buffer.addAll(list) } }
        parsed.tvdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let { tvdb ->
            byAlias["tvdb:$tvdb"]?.let { list -> buffer.addAll(list) }
        }
        parsed.mal?.let { byAlias["mal:$it"]?.let { list -> buffer.addAll(list) } }
        parsed.anidb?.let { byAlias["anidb:$it"]?.let { list -> buffer.addAll(list) } }
        parsed.anilist?.let { byAlias["anilist:$it"]?.let { list -> buffer.addAll(list) } }
        parsed.kitsu?.let { byAlias["kitsu:$it"]?.let { list -> buffer.addAll(list) } }

        return buffer.toSortedDistinctIntArray()
    }

    /**
     * Like collectCandidateIndices, but also adds the bucket for the target's normalized title.
     */
    private fun collectCandidateIndicesForMedia(
        target: SimklMedia,
        targetIds: TrackingExternalIds
    ): IntArray {
        val buffer = IntArrayList()
        targetIds.simkl?.let { byAlias["simkl:$it"]?.let { list -> buffer.addAll(list) } }
        targetIds.imdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let { imdb ->
            byAlias["imdb:$imdb"]?.let { list -> buffer.addAll(list) }
            byAlias[imdb]?.let { list -> buffer.addAll(list) }
        }
        targetIds.tmdb?.let { byAlias["tmdb:$it"]?.let { list -> buffer.addAll(list) } }
        targetIds.tvdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let { tvdb ->
            byAlias["tvdb:$tvdb"]?.let { list -> buffer.addAll(list) }
        }
        targetIds.mal?.let { byAlias["mal:$it"]?.let { list -> buffer.addAll(list) } }
        targetIds.anidb?.let { byAlias["anidb:$it"]?.let { list -> buffer.addAll(list) } }
        targetIds.anilist?.let { byAlias["anilist:$it"]?.let { list -> buffer.addAll(list) } }
        targetIds.kitsu?.let { byAlias["kitsu:$it"]?.let { list -> buffer.addAll(list) } }
        target.normalizedTitleKey()?.let { key ->
            byTitle[key]?.let { list -> buffer.addAll(list) }
        }
        return buffer.toSortedDistinctIntArray()
    }

    /**
     * Growable int buffer used only while merging candidate buckets.
     */
    private class IntArrayList(initialCapacity: Int = 4) {
        private var data = IntArray(initialCapacity)
        var size = 0
            private set

        fun addAll(elements: IntArray) {
            if (elements.isEmpty()) return
            val needed = size + elements.size
            if (needed > data.size) {
                var newCap = data.size
                // Capacity doubles until it fits; for example, capacity 4 holding 3 values, when
                // asked to add 5 more, grows to 8.
                while (newCap < needed) newCap *= 2
                data = data.copyOf(newCap)
            }
            System.arraycopy(elements, 0, data, size, elements.size)
            size = needed
        }

        fun toSortedDistinctIntArray(): IntArray {
            // Returns the shared empty array, so callers must not write into the result.
            if (size == 0) return EMPTY_INT_ARRAY
            if (size == 1) return intArrayOf(data[0])
            // Sorts a copy, then compacts it in place. Example: [5, 2, 5, 9] sorts to [2, 5, 5,
            // 9], and the compaction pass keeps [2, 5, 9], which is then trimmed to length 3.
            val result = data.copyOf(size)
            result.sort()
            var writeIdx = 1
            for (i in 1 until result.size) {
                if (result[i] != result[writeIdx - 1]) {
                    result[writeIdx++] = result[i]
                }
            }
            return if (writeIdx == result.size) result else result.copyOf(writeIdx)
        }
    }

    companion object {
        private val EMPTY_INT_ARRAY = IntArray(0)

        /**
         * Appends without sorting, so positions must be added in ascending order, as the
         * constructor loop does. Comparing with the last element only drops a repeat of the same
         * position, for example when one entry yields the same key twice.
         */
        private fun putIndex(map: HashMap<String, IntArray>, key: String, index: Int) {
            val existing = map[key]
            if (existing == null) {
                map[key] = intArrayOf(index)
            } else if (existing.last() != index) {
                val newArr = existing.copyOf(existing.size + 1)
                newArr[existing.size] = index
                map[key] = newArr
            }
        }

        /**
         * A position that is already present leaves the bucket untouched; otherwise a new sorted
         * array replaces the old one.
         */
        private fun putIndexSorted(map: HashMap<String, IntArray>, key: String, index: Int) {
            val existing = map[key]
            if (existing == null) {
                map[key] = intArrayOf(index)
            } else {
                val pos = existing.binarySearch(index)
                if (pos < 0) {
                    val newArr = existing.copyOf(existing.size + 1)
                    newArr[existing.size] = index
                    newArr.sort()
                    map[key] = newArr
                }
            }
        }

        /**
         * Does nothing when the key or the position is missing, and drops the key once its last
         * position is removed. Example: removing 4 from [1, 4, 7] finds position 1, copies [1],
         * then copies 7 to give [1, 7].
         */
        private fun removeIndex(map: HashMap<String, IntArray>, key: String, index: Int) {
            val existing = map[key] ?: return
            val pos = existing.binarySearch(index)
            if (pos < 0) return
            if (existing.size == 1) {
                map.remove(key)
            } else {
                val newArr = IntArray(existing.size - 1)
                if (pos > 0) System.arraycopy(existing, 0, newArr, 0, pos)
                if (pos < existing.lastIndex) System.arraycopy(existing, pos + 1, newArr, pos, existing.size - pos - 1)
                map[key] = newArr
            }
        }
    }
}
