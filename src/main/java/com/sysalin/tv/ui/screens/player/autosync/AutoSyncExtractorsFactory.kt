/*
 * Wraps each extractor from a delegate factory in an ObservingExtractor tagged with one source
 * key. Both createExtractors overloads go through wrap, so the count and order of extractors stay
 * the same.
 */
package com.sysalin.tv.ui.screens.player.autosync

import android.net.Uri
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory

class AutoSyncExtractorsFactory(
    private val delegate: ExtractorsFactory,
    private val sourceKey: String,
) : ExtractorsFactory {
    /**
     * Runs before this factory can hand out any extractor, so the cue store for this key is reset
     * first.
     */
    init {
        EmbeddedSubtitleCueStore.reset(sourceKey)
    }

    override fun createExtractors(): Array<Extractor> =
        wrap(delegate.createExtractors())

    override fun createExtractors(uri: Uri, responseHeaders: Map<String, List<String>>): Array<Extractor> =
        wrap(delegate.createExtractors(uri, responseHeaders))

    private fun wrap(extractors: Array<Extractor>): Array<Extractor> =
        Array(extractors.size) { index ->
            ObservingExtractor(extractors[index], sourceKey)
        }

}
