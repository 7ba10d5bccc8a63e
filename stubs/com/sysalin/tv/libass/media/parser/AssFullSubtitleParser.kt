// Stand-in for the libass full-file ASS/SSA subtitle parser (part of the native libass subtitle
// renderer, which is not rebuilt here and which no reachable registry serves). Instead of loading
// the track into native libass it hands the data on to Media3's own SsaParser, which yields cues.
package com.sysalin.tv.libass.media.parser

import androidx.annotation.OptIn
import androidx.media3.common.Format
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.extractor.text.ssa.SsaParser

@OptIn(UnstableApi::class)
class AssFullSubtitleParser(format: Format) : SubtitleParser {
    private val delegate = SsaParser(format.initializationData)

    override fun parse(
        data: ByteArray,
        offset: Int,
        length: Int,
        outputOptions: SubtitleParser.OutputOptions,
        output: Consumer<CuesWithTiming>,
    ) = delegate.parse(data, offset, length, outputOptions, output)

    override fun reset() = delegate.reset()

    override fun getCueReplacementBehavior(): Int = delegate.cueReplacementBehavior
}
