/*
 * Formats MDBList ratings as one line of "label value" texts, and supplies a standalone IMDb
 * badge. Sources are matched to the caller's order and to the label map case-insensitively. An
 * unmapped source shows its raw name as the label.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.domain.model.MDBListRating
import com.sysalin.tv.ui.theme.SysalinTheme
import java.util.Locale

/** Short label of each MDBList rating source. */
internal val MDBLIST_SOURCE_LABELS = mapOf(
    "imdb" to "IMDb",
    "tmdb" to "TMDB",
    "trakt" to "Trakt",
    "letterboxd" to "Letterboxd",
    "tomatoes" to "RT",
    "audience" to "Audience",
    "metacritic" to "Metacritic",
)

/**
 * The MDBList ratings in [ratingOrder], at most [maxSources] of them; sources not in the order
 * and ratings without a value are left out.
 */
@Composable
fun MDBListRatingsRow(
    ratings: List<MDBListRating>,
    maxSources: Int,
    ratingOrder: List<String>,
    modifier: Modifier = Modifier,
) {
    // associateBy keeps the last rating for each source, so "IMDB" and "imdb" collapse to the
    // later one. Locale.ROOT keeps lowercasing independent of the device language.
    val bySource = ratings.filter { it.value != null }.associateBy { it.source.lowercase(Locale.ROOT) }
    // The order decides both which sources appear and in what sequence. take runs after the
    // lookup, so missing sources do not use up the limit: order [imdb, tmdb, trakt] with
    // maxSources 2 and no tmdb rating gives imdb and trakt.
    val shown = ratingOrder.mapNotNull { bySource[it.lowercase(Locale.ROOT)] }.take(maxSources)
    // With nothing to show, no Row is emitted at all.
    if (shown.isEmpty()) return
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        shown.forEach { rating ->
            val label = MDBLIST_SOURCE_LABELS[rating.source.lowercase(Locale.ROOT)] ?: rating.source
            // The non-null assertion holds because ratings without a value were filtered out
            // before grouping.
            val value = rating.value!!
            // Whole values drop the decimal and others keep one, with Locale.US giving a dot: 94.0
            // becomes "94" and 7.46 becomes "7.5".
            val text = if (value % 1.0 == 0.0) value.toInt().toString() else String.format(Locale.US, "%.1f", value)
            Text(
                text = "$label $text",
                style = MaterialTheme.typography.labelMedium,
                color = SysalinTheme.colors.textSecondary,
            )
        }
    }
}

/** The "IMDb" badge put before an imdb rating. */
@Composable
fun ImdbRatingSourceLabel(
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.labelMedium,
    color: Color = SysalinTheme.colors.textSecondary,
) {
    // Takes the caller's style with the weight forced to bold. The badge text is always black on
    // its own rounded background.
    Box(
        modifier = modifier
            .background(Color(0xFFF5C518), RoundedCornerShape(3.dp))
            .padding(horizontal = 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = "IMDb", style = style.copy(fontWeight = FontWeight.Bold), color = Color.Black, maxLines = 1)
    }
}
