/*
 * Records when each text sample of the player's extractors starts and ends, and serves those times
 * back as a subtitle timeline. ObservingExtractor wraps a real extractor, and its output wrapper
 * gives text tracks an ObservingTrackOutput. That output copies each sample's bytes aside while
 * forwarding them unchanged. On sampleMetadata it turns the sample into a start/end cue, stored
 * under the source key and track id. EmbeddedSubtitleCueStore holds these cues in concurrent maps
 * shared by the extractor threads that add them and by callers of timeline(), and reset drops one
 * source's cues.
 */
package com.sysalin.tv.ui.screens.player.autosync

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.text.CueDecoder
import com.sysalin.tv.ui.screens.player.SubtitleSyncCue
import java.util.concurrent.ConcurrentHashMap

/** Subtitle cues the player's extractors have read from the playing source, per source and track. */
object EmbeddedSubtitleCueStore {
    /**
     * Maps source key to track id to cues in arrival order. The inner lists are synchronized
     * because extractor threads append while timeline() copies.
     */
    private val cuesBySource = ConcurrentHashMap<String, ConcurrentHashMap<Int, MutableList<SubtitleSyncCue>>>()

    fun reset(sourceKey: String) {
        cuesBySource.remove(sourceKey)
    }

    internal fun add(sourceKey: String, trackId: Int, cue: SubtitleSyncCue) {
        val track = cuesBySource.getOrPut(sourceKey) { ConcurrentHashMap() }
            .getOrPut(trackId) { java.util.Collections.synchronizedList(ArrayList()) }
        track += cue
    }

    /** The observed tracks; [ReferenceTrack.sampled], as only the part read so far is known. */
    internal fun timeline(sourceKey: String): IndexedEmbeddedTimeline? {
        // Tracks without cues are skipped, and a source with no cues yields null rather than an
        // empty timeline.
        val tracks = cuesBySource[sourceKey]?.entries
            ?.mapNotNull { (trackId, cues) ->
                val snapshot = synchronized(cues) { cues.toList() }
                if (snapshot.isEmpty()) return@mapNotNull null
                // distinct() drops cues that compare equal. The key embeds the extractor's track
                // id, so track 3 becomes embedded:3.
                ReferenceTrack("embedded:$trackId", snapshot.distinct().sortedWith(Mp4ReferenceTrackCueOrder()), sampled = true)
            }
            ?.takeIf { it.isNotEmpty() } ?: return null
        return IndexedEmbeddedTimeline(tracks)
    }
}

/**
 * Passes everything through to [extractor] and records the timing of each text sample into
 * [EmbeddedSubtitleCueStore] under [sourceKey].
 */
@OptIn(UnstableApi::class)
class ObservingExtractor(
    private val extractor: Extractor,
    private val sourceKey: String,
) : Extractor {
    override fun sniff(input: ExtractorInput): Boolean = extractor.sniff(input)

    /**
     * Only init sees the output, so text tracks are intercepted here, and nothing is recorded for
     * reads made before init.
     */
    override fun init(output: ExtractorOutput) = extractor.init(ObservingOutput(output))

    override fun read(input: ExtractorInput, seekPosition: PositionHolder): Int = extractor.read(input, seekPosition)

    override fun seek(position: Long, timeUs: Long) = extractor.seek(position, timeUs)

    override fun release() = extractor.release()

    override fun getUnderlyingImplementation(): Extractor = extractor.underlyingImplementation

    private inner class ObservingOutput(private val output: ExtractorOutput) : ExtractorOutput {
        override fun track(id: Int, type: Int): TrackOutput {
            val track = output.track(id, type)
            return if (type == C.TRACK_TYPE_TEXT) ObservingTrackOutput(id, track) else track
        }

        override fun endTracks() = output.endTracks()

        override fun seekMap(seekMap: SeekMap) = output.seekMap(seekMap)
    }

    private inner class ObservingTrackOutput(private val trackId: Int, private val track: TrackOutput) : TrackOutput {
        private var mimeType: String? = null
        private val pending = java.io.ByteArrayOutputStream()
        private val cueDecoder = CueDecoder()

        override fun format(format: Format) {
            mimeType = format.sampleMimeType
            track.format(format)
        }

        /**
         * Reads at most length bytes into a fresh buffer, keeps a copy in pending and forwards
         * exactly the bytes read. Returns that count, or end of input only when allowEndOfInput
         * permits it.
         */
        override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int {
            val buffer = ByteArray(length)
            val read = input.read(buffer, 0, length)
            if (read == C.RESULT_END_OF_INPUT) {
                if (allowEndOfInput) return C.RESULT_END_OF_INPUT
                throw java.io.EOFException()
            }
            pending.write(buffer, 0, read)
            track.sampleData(ParsableByteArray(buffer, read), read, sampleDataPart)
            return read
        }

        override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
            pending.write(data.data, data.position, length)
            track.sampleData(data, length, sampleDataPart)
        }

        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
            track.sampleMetadata(timeUs, flags, size, offset, cryptoData)
            // The sample is the size bytes that end offset bytes before the end of pending. With
            // 150 bytes pending, size 100 and offset 20, start is 30, so bytes 30 to 129 form the
            // sample, the last 20 are kept and the leading 30 are dropped.
            val bytes = pending.toByteArray()
            pending.reset()
            // The last offset bytes already belong to the samples that follow.
            if (offset in 1..bytes.size) pending.write(bytes, bytes.size - offset, offset)
            val start = bytes.size - offset - size
            // A negative start means pending holds fewer bytes than the sample plus its offset;
            // such samples, and ones with negative times, are not recorded.
            if (start < 0 || timeUs < 0L) return
            // Cues transcoded during extraction carry their duration; other text samples only a start.
            val durationUs = if (mimeType == MimeTypes.APPLICATION_MEDIA3_CUES) {
                runCatching { cueDecoder.decode(timeUs, bytes, start, size).durationUs }.getOrNull()
            } else {
                null
            }
            val startMs = timeUs / 1000L
            // A missing, failed or non-positive duration becomes 2 000 000 µs, so timeUs 5 300 000
            // gives a cue from 5300 to 7300 ms.
            val endMs = startMs + ((durationUs?.takeIf { it > 0L && it != C.TIME_UNSET } ?: 2_000_000L) / 1000L)
            EmbeddedSubtitleCueStore.add(sourceKey, trackId, SubtitleSyncCue(startMs, endMs))
        }
    }
}
