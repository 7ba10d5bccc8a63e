/*
 * Builds an ExoPlayer whose media source, extractors, subtitle parser and renderers all share one
 * AssHandler, and keeps that handler in a per-player registry. The builder extension creates the
 * handler and wraps the extractors factory so Matroska extractors are swapped for
 * SysalinAssMatroskaExtractor. It hands both factories to an optional PlayerMediaSourceFactory,
 * then builds the player and initialises the handler with it. Later code looks the handler up
 * through getAssHandlerCompat and must call releaseAssHandlerCompat to release it and drop the
 * registry entry.
 */
package com.sysalin.tv.ui.screens.player

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.mkv.MatroskaExtractor
import androidx.media3.extractor.text.SubtitleParser
import com.sysalin.tv.libass.media.AssHandler
import com.sysalin.tv.libass.media.render.AssRenderersFactory
import java.util.Collections
import java.util.WeakHashMap

/**
 * Weak keys let an entry vanish once its player is no longer reachable elsewhere, and the
 * synchronized wrapper serializes access from different threads.
 */
private val assHandlersByPlayer = Collections.synchronizedMap(WeakHashMap<ExoPlayer, AssHandler>())

internal fun ExoPlayer.Builder.buildWithAssSupportCompat(
    context: Context,
    playerMediaSourceFactory: PlayerMediaSourceFactory? = null,
    dataSourceFactory: DataSource.Factory = PlayerPlaybackNetworking.createDataSourceFactory(context),
    extractorsFactory: ExtractorsFactory = DefaultExtractorsFactory(),
    renderersFactory: RenderersFactory = DefaultRenderersFactory(context)
): ExoPlayer {
    val assHandler = AssHandler()
    val subtitleParserFactory = CompatAssSubtitleParserFactory(assHandler)
    // The same handler instance goes to the parser factory, the wrapped extractors and the
    // renderers, so every subtitle stage works against one shared state.
    val baseMkvExtractorsFactory = extractorsFactory.withAssMkvSupportCompat(subtitleParserFactory, assHandler)
    playerMediaSourceFactory?.configureSubtitleParsing(
        baseMkvExtractorsFactory = baseMkvExtractorsFactory,
        subtitleParserFactory = subtitleParserFactory
    )

    val effectiveMediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory, baseMkvExtractorsFactory)
        .setSubtitleParserFactory(subtitleParserFactory)

    return setMediaSourceFactory(effectiveMediaSourceFactory)
        .setRenderersFactory(
            AssRenderersFactory(
                assHandler = assHandler,
                renderersFactory = renderersFactory
            )
        )
        .build()
        .also {
            // The handler is registered under the built player and then initialised with it; both
            // steps need the player, so they can only run after build.
            assHandlersByPlayer[it] = assHandler
            assHandler.init(it)
        }
}

@androidx.annotation.OptIn(UnstableApi::class)
internal fun ExoPlayer.getAssHandlerCompat(): AssHandler? = assHandlersByPlayer[this]

@androidx.annotation.OptIn(UnstableApi::class)
internal fun ExoPlayer.releaseAssHandlerCompat() {
    // Removing before releasing means a second call finds no entry and does not release the
    // handler again.
    assHandlersByPlayer.remove(this)?.release()
}

@androidx.annotation.OptIn(UnstableApi::class)
private fun ExtractorsFactory.withAssMkvSupportCompat(
    subtitleParserFactory: SubtitleParser.Factory,
    assHandler: AssHandler
): ExtractorsFactory = ExtractorsFactory {
    // Each extractor whose underlying implementation is a Matroska extractor is replaced in its
    // slot while keeping its outer wrapper; other extractors are returned unchanged.
    val extractors = createExtractors()
    extractors.forEachIndexed { index, extractor ->
        val underlyingExtractor = extractor.underlyingImplementation
        if (underlyingExtractor is MatroskaExtractor) {
            extractors[index] = replaceInnermostExtractor(
                outerExtractor = extractor,
                innermostExtractor = SysalinAssMatroskaExtractor(
                    subtitleParserFactory = subtitleParserFactory,
                    assHandler = assHandler
                )
            )
        }

        // The Dolby Vision Matroska variant passes its dolbyVisionSampleTransformer on, so the
        // replacement keeps that transformation.
        if (underlyingExtractor is com.sysalin.tv.core.player.dvmkv.MatroskaExtractor) {
            extractors[index] = replaceInnermostExtractor(
                outerExtractor = extractor,
                innermostExtractor = SysalinAssMatroskaExtractor(
                    subtitleParserFactory = subtitleParserFactory,
                    assHandler = assHandler,
                    dolbyVisionSampleTransformer = underlyingExtractor.dolbyVisionSampleTransformer
                )
            )
        }
    }
    extractors
}
