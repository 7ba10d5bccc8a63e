/*
 * Turns a WatchProgress into ContentValues for the TV provider's preview and Play Next programs.
 * It also builds the intent the launcher fires when a program is picked. program fills in the
 * title, episode numbers, artwork, progress and an intent URI from programIntent, which adds the
 * item's fields as extras to launchIntent. launchIntent tries the leanback entry first, then the
 * ordinary launcher entry, then a bare MAIN intent limited to the package.
 */
package com.sysalin.tv.core.recommendations

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.tv.TvContract
import android.os.Build
import androidx.annotation.RequiresApi
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.kinohub.KhTmdbKind
import com.sysalin.tv.kinohub.khTmdbFor
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.roundToInt

/** Builds the programs the app puts on the Android TV home screen. */
@Singleton
class ProgramBuilder @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /** Opens the app, as the launcher's own entry for it does. */
    fun launchIntent(): Intent =
        (context.packageManager.getLeanbackLaunchIntentForPackage(context.packageName)
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /**
     * The columns a channel's program and a Play Next program share, for the title of [item].
     * With the poster card style it shows the title's poster (2:3) at the size of a card
     * [posterCardWidthDp] wide, else its backdrop (16:9).
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun program(item: WatchProgress, posterCardWidthDp: Int, posterCardStyleEnabled: Boolean): ContentValues {
        // Both season and episode must be set; an item with only one of them is treated as a
        // movie.
        val isEpisode = item.season != null && item.episode != null
        return ContentValues().apply {
            put(
                TvContract.PreviewPrograms.COLUMN_TYPE,
                if (isEpisode) TvContract.PreviewPrograms.TYPE_TV_EPISODE else TvContract.PreviewPrograms.TYPE_MOVIE,
            )
            put(TvContract.PreviewPrograms.COLUMN_TITLE, item.name)
            if (isEpisode) {
                // The provider takes display numbers as strings; isEpisode guarantees both values
                // are non-null here.
                put(TvContract.PreviewPrograms.COLUMN_SEASON_DISPLAY_NUMBER, item.season.toString())
                put(TvContract.PreviewPrograms.COLUMN_EPISODE_DISPLAY_NUMBER, item.episode.toString())
                item.episodeTitle?.let { put(TvContract.PreviewPrograms.COLUMN_EPISODE_TITLE, it) }
            }
            if (posterCardStyleEnabled && item.poster != null) {
                // Card width is converted to pixels for the image request; a 120 dp card at
                // density 2.0 asks for a 240 px poster.
                val widthPx = (posterCardWidthDp * context.resources.displayMetrics.density).roundToInt()
                put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, khTmdbFor(item.poster, KhTmdbKind.POSTER, widthPx))
                put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, TvContract.PreviewPrograms.ASPECT_RATIO_2_3)
            } else {
                (item.backdrop ?: item.poster)?.let { put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, it) }
                put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, TvContract.PreviewPrograms.ASPECT_RATIO_16_9)
            }
            item.logo?.let { put(TvContract.PreviewPrograms.COLUMN_LOGO_URI, it) }
            // Duration and position are only written when a duration is known. The columns are
            // Int, so values above Int.MAX_VALUE milliseconds (about 24.8 days) are clamped rather
            // than wrapped.
            if (item.duration > 0L) {
                put(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, item.duration.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
                put(TvContract.PreviewPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, item.position.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
            }
            // contentId and videoId are joined with a colon, so each video of a title gets its own
            // id.
            put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, "${item.contentId}:${item.videoId}")
            // URI_INTENT_SCHEME keeps the component, flags and extras in the string, so the
            // launcher can rebuild the full intent.
            put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, programIntent(item).toUri(Intent.URI_INTENT_SCHEME))
        }
    }

    /** The extras PendingLaunchNavigator reads: with videoId and name it opens the streams. */
    private fun programIntent(item: WatchProgress): Intent = launchIntent().apply {
        // These key names must match the reading side; renaming one here breaks opening a program
        // from the home screen.
        putExtra("contentId", item.contentId)
        putExtra("contentType", item.contentType)
        putExtra("videoId", item.videoId)
        putExtra("name", item.name)
        item.poster?.let { putExtra("poster", it) }
        item.backdrop?.let { putExtra("backdrop", it) }
        item.logo?.let { putExtra("logo", it) }
        // Optional fields are left out rather than put as null, so a missing extra means the value
        // is unknown.
        item.season?.let { putExtra("season", it) }
        item.episode?.let { putExtra("episode", it) }
        item.episodeTitle?.let { putExtra("episodeTitle", it) }
    }
}
