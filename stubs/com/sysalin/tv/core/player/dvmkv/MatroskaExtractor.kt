// Stand-in for the app's forked Dolby Vision Matroska extractor (its sources are not in this tree
// and its Dolby Vision conversion is native code that is not rebuilt here). Instead of rewriting
// Dolby Vision samples it hands every call on to Media3's own androidx.media3.extractor.mkv
// MatroskaExtractor and only carries the sample transformer it was given.
package com.sysalin.tv.core.player.dvmkv

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.text.SubtitleParser

/**
 * Not a subclass of Media3's extractor, so the app can tell the two apart. getUnderlyingImplementation
 * is left at its default (this extractor), as the app checks for this class there.
 */
@OptIn(UnstableApi::class)
class MatroskaExtractor(
    subtitleParserFactory: SubtitleParser.Factory,
    flags: Int = 0,
    val dolbyVisionSampleTransformer: DolbyVisionSampleTransformer? = null,
) : Extractor {
    private val delegate = androidx.media3.extractor.mkv.MatroskaExtractor(subtitleParserFactory, flags)

    override fun sniff(input: ExtractorInput): Boolean = delegate.sniff(input)

    override fun init(output: ExtractorOutput) = delegate.init(output)

    override fun read(input: ExtractorInput, seekPosition: PositionHolder): Int = delegate.read(input, seekPosition)

    override fun seek(position: Long, timeUs: Long) = delegate.seek(position, timeUs)

    override fun release() = delegate.release()
}
