package com.sysalin.tv.ui.screens.player.autosync

import androidx.annotation.OptIn
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleParser

/**
 * Hands re-timed ASS/SSA track bytes to the wrapped [SubtitleParser] so styling is kept.
 *
 * When no re-timed body is available, the original data is parsed unchanged.
 */
@OptIn(UnstableApi::class)
internal class RetimedAssSubtitleParser(
    private val delegate: SubtitleParser,
    private val retimedBody: () -> ByteArray?,
) : SubtitleParser {

    override fun parse(
        data: ByteArray,
        offset: Int,
        length: Int,
        outputOptions: SubtitleParser.OutputOptions,
        output: Consumer<CuesWithTiming>,
    ) {
        // Queried on every parse, so the latest re-timed body is used; when present, the incoming
        // data, offset and length are ignored.
        val retimed = retimedBody()
        if (retimed == null) {
            delegate.parse(data, offset, length, outputOptions, output)
        } else {
            delegate.parse(retimed, 0, retimed.size, outputOptions, output)
        }
    }

    override fun reset() {
        delegate.reset()
    }

    /**
     * Forwarded so cues are replaced exactly as the wrapped parser would.
     */
    override fun getCueReplacementBehavior(): Int = delegate.cueReplacementBehavior
}
