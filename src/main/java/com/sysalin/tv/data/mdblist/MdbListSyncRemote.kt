/*
 * Remote calls used by the sync engine: activities for change detection, journal for watched
 * changes since a watermark, and full lists for each bucket.
 */
package com.sysalin.tv.data.mdblist

interface MdbListSyncRemote {
    suspend fun activities(): MdbListActivities

    @Throws(MdbListApiException::class, MdbListDecodingException::class)
    suspend fun journal(since: String?): MdbListPage<MdbListJournalRecord>

    @Throws(MdbListApiException::class, MdbListDecodingException::class)
    suspend fun watched(): List<MdbListWatchedRecord>

    suspend fun playback(): List<MdbListPlayback>

    @Throws(MdbListApiException::class, MdbListDecodingException::class)
    suspend fun dropped(): List<MdbListDroppedRecord>
}
