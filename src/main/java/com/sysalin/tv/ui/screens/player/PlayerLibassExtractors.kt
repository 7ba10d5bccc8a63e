package com.sysalin.tv.ui.screens.player

import androidx.annotation.OptIn
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.text.DefaultSubtitleParserFactory
import androidx.media3.extractor.text.SubtitleParser
import com.sysalin.tv.core.player.dvmkv.DolbyVisionSampleTransformer
import com.sysalin.tv.core.player.dvmkv.MatroskaExtractor as DvMatroskaExtractor
import com.sysalin.tv.libass.media.AssHandler
import com.sysalin.tv.libass.media.parser.AssFullSubtitleParser

/**
 * Subtitle parsing with libass in the loop: SSA/ASS tracks go to the full-file ASS parser (and
 * their data to [assHandler], so libass holds the whole script); every other format goes to
 * Media3's own parsers.
 */
@OptIn(UnstableApi::class)
class CompatAssSubtitleParserFactory(private val assHandler: AssHandler) : SubtitleParser.Factory {
    private val fallback = DefaultSubtitleParserFactory()

    override fun supportsFormat(format: Format): Boolean =
        format.sampleMimeType == MimeTypes.TEXT_SSA || fallback.supportsFormat(format)

    override fun getCueReplacementBehavior(format: Format): Int =
        if (format.sampleMimeType == MimeTypes.TEXT_SSA) {
            Format.CUE_REPLACEMENT_BEHAVIOR_REPLACE
        } else {
            fallback.getCueReplacementBehavior(format)
        }

    override fun create(format: Format): SubtitleParser {
        if (format.sampleMimeType != MimeTypes.TEXT_SSA) return fallback.create(format)
        format.initializationData.firstOrNull()?.let { header -> assHandler.replaceTrack(format, header) }
        return AssFullSubtitleParser(format)
    }
}

/**
 * The Matroska extractor used when libass is on: the Dolby Vision capable extractor with the
 * libass-aware subtitle parser factory, keeping the Dolby Vision sample transformer it replaces.
 */
@OptIn(UnstableApi::class)
class SysalinAssMatroskaExtractor(
    subtitleParserFactory: SubtitleParser.Factory,
    private val assHandler: AssHandler,
    dolbyVisionSampleTransformer: DolbyVisionSampleTransformer? = null,
) : Extractor {
    private val delegate = DvMatroskaExtractor(
        subtitleParserFactory = subtitleParserFactory,
        dolbyVisionSampleTransformer = dolbyVisionSampleTransformer,
    )

    override fun sniff(input: ExtractorInput): Boolean = delegate.sniff(input)

    override fun init(output: ExtractorOutput) = delegate.init(output)

    override fun read(input: ExtractorInput, seekPosition: PositionHolder): Int = delegate.read(input, seekPosition)

    override fun seek(position: Long, timeUs: Long) = delegate.seek(position, timeUs)

    override fun release() = delegate.release()
}

/**
 * Puts [innermostExtractor] where [outerExtractor]'s underlying implementation was. An extractor
 * that is its own implementation is simply replaced; a wrapper cannot be rebuilt around a new
 * implementation from outside, so the replacement takes its place too.
 */
@OptIn(UnstableApi::class)
internal fun replaceInnermostExtractor(outerExtractor: Extractor, innermostExtractor: Extractor): Extractor =
    innermostExtractor
