/*
 * Brings a stored sync snapshot up to date from a remote. synchronize reads activities first, then
 * for each bucket refetches, reuses the previous list or, for watched items, replays the journal
 * through applyMdbListJournal. It then stamps the server time as the new watermark and clears
 * invalidated buckets.
 */
package com.sysalin.tv.data.mdblist

class MdbListSyncEngine(
    private val remote: MdbListSyncRemote,
    private val now: () -> Long = System::currentTimeMillis
) {
    suspend fun synchronize(previous: MdbListSyncSnapshot): MdbListSyncSnapshot {
        val activities = remote.activities()
        // Initialized needs both the flag and stored activities, since the later changed checks
        // compare against previous.activities.
        val initialized = previous.isInitialized && previous.activities != null
        // A missing watermark or one outside the journal retention window forces a full fetch.
        val stale = previous.watermark?.let {
            val age = mdbListTimestamp(activities.serverTime) - mdbListTimestamp(it)
            // With the 30-day window, a watermark 31 days behind server time is stale, and so is
            // one ahead of it, because its age is negative.
            age !in 0 until JOURNAL_RETENTION_MS
        } ?: true
        val watchedRecords = when {
            !initialized ||
                stale ||
                previous.invalidatedBuckets.contains(MdbListSyncBucket.WATCHED) -> remote.watched()

            !activities.watchedChanged(previous.activities) -> previous.watched

            else -> {
                // The journal starts at the previous watermark, and the remote can still force a
                // full watched fetch through requiresFullSync.
                val journal = remote.journal(previous.watermark)
                if (journal.requiresFullSync) remote.watched()
                else applyMdbListJournal(previous, journal.items)
            }
        }
        val playback = if (!initialized || stale ||
            previous.invalidatedBuckets.contains(MdbListSyncBucket.PLAYBACK) ||
            activities.playbackChanged(previous.activities)
        ) {
            remote.playback()
        } else previous.playback
        val dropped = if (!initialized || stale ||
            previous.invalidatedBuckets.contains(MdbListSyncBucket.DROPPED) ||
            activities.droppedChanged(previous.activities)
        ) {
            remote.dropped()
        } else previous.dropped
        val synchronized = previous.copy(
            watched = watchedRecords,
            playback = playback,
            dropped = dropped,
            activities = activities,
            watermark = activities.serverTime,
            syncedAtMillis = now(),
            isInitialized = true,
            invalidatedBuckets = emptySet()
        )
        // These are identity checks: normalization is skipped only when the watched and playback
        // lists are the same objects as before, so a changed dropped list alone does not trigger
        // it.
        return if (watchedRecords === previous.watched && playback === previous.playback) {
            synchronized
        } else normalizeMedia(synchronized)
    }

    private companion object {
        const val JOURNAL_RETENTION_MS = 30L * 24 * 60 * 60 * 1_000
    }
}

/**
 * Entries are applied oldest action first onto records keyed after their media is resolved through
 * an index that already holds the journal's media. A removal deletes its key; otherwise the entry
 * replaces the record, keeps its episode title and fills missing episode ids from it.
 */
fun applyMdbListJournal(
    snapshot: MdbListSyncSnapshot,
    journal: List<MdbListJournalRecord>
): List<MdbListWatchedRecord> {
    val index = MdbListMediaIndex(snapshot)
    journal.forEach { index.add(it.type, MdbListMedia(it.ids)) }
    val records = snapshot.watched.associate { record ->
        val media = index.resolve(record.type, record.media.ids)
        record.copy(media = media).key to record
    }.toMutableMap()
    journal.sortedBy { mdbListTimestamp(it.actionAt) }.forEach { entry ->
        val record = MdbListWatchedRecord(
            type = entry.type,
            media = index.resolve(entry.type, entry.ids),
            watchedAt = entry.watchedAt ?: entry.actionAt,
            season = entry.season,
            episode = entry.episode,
            episodeTmdbId = entry.episodeTmdbId,
            episodeTvdbId = entry.episodeTvdbId
        )
        if (entry.removed) {
            records.remove(record.key)
        } else {
            val existing = records[record.key]
            records[record.key] = record.copy(
                episodeTitle = existing?.episodeTitle,
                episodeTmdbId = record.episodeTmdbId ?: existing?.episodeTmdbId,
                episodeTvdbId = record.episodeTvdbId ?: existing?.episodeTvdbId
            )
        }
    }
    return records.values.toList()
}
