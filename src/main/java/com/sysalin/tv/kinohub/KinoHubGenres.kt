/*
 * Renders a horizontal row of pill-shaped, focusable genre chips for TV navigation and provides
 * text helpers for collection titles, runtime choice and season-count wording. The chip row
 * creates one FocusRequester per label and can move focus back to a chosen chip when the caller
 * changes a token. The helpers are standalone functions. They take a language code of "en" or
 * "uk", and any other value falls back to Russian wording.
 */
package com.sysalin.tv.kinohub

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

// ─── Переиспользуемый фильтр жанров (пилюли; в фокусе — белая) ──

@Composable
fun KhGenreChips(
    labels: List<String>,
    onClick: (index: Int) -> Unit,
    modifier: Modifier = Modifier,
    downTarget: FocusRequester? = null,
    entry: FocusRequester? = null,
    restoreIndex: Int = -1,
    restoreToken: Int = 0,
    onRestored: () -> Unit = {},
    onFocused: () -> Unit = {},
) {
    // With no labels nothing is drawn and the restore effect is never started.
    if (labels.isEmpty()) return
    val pill = RoundedCornerShape(50)
    // Keyed on label count and entry, so the requesters survive recomposition. Chip 0 reuses the
    // caller's entry requester so outside code can focus the row.
    val fcs = remember(labels.size, entry) {
        List(labels.size) { i -> if (i == 0 && entry != null) entry else FocusRequester() }
    }
    // Runs again whenever restoreToken changes. A token of 0 or less, or an index outside the
    // chips, does nothing. A failed requestFocus is swallowed, and onRestored is still called.
    LaunchedEffect(restoreToken) {
        if (restoreToken > 0 && restoreIndex in fcs.indices) {
            runCatching { fcs[restoreIndex].requestFocus() }
            onRestored()
        }
    }
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        for (i in labels.indices) {
            val label = labels[i]
            // When downTarget is set, pressing down from any chip goes to it.
            Surface(
                onClick = { onClick(i) },
                modifier = Modifier.height(28.dp).focusRequester(fcs[i])
                    .onFocusChanged { if (it.isFocused) onFocused() }
                    .focusProperties { if (downTarget != null) down = downTarget },
                shape = ClickableSurfaceDefaults.shape(shape = pill),
                colors = ClickableSurfaceDefaults.colors(
                    containerColor = Color.Transparent, contentColor = KhDesign.Text2,
                    focusedContainerColor = Color.White, focusedContentColor = Color.Black,
                    pressedContainerColor = Color.White, pressedContentColor = Color.Black,
                ),
                border = ClickableSurfaceDefaults.border(
                    border = Border(border = BorderStroke(1.dp, Color.White.copy(alpha = 0.34f)), shape = pill),
                    focusedBorder = Border(border = BorderStroke(1.dp, Color.White), shape = pill),
                ),
                scale = ClickableSurfaceDefaults.scale(focusedScale = 1.06f),
            ) {
                Row(modifier = Modifier.height(28.dp).padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text(text = label, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                }
            }
        }
    }
}

// ─── Общие helpers ───────────────────────

/** «Блэк Адам: Коллекция [Рейтинговая…]» → «Блэк Адам: все фильмы». */
internal fun khCollectionTitle(name: String?, lang: String): String? {
    var s = name.orEmpty()
    // Bracketed parts such as "[...]" are removed entirely.
    s = s.replace(Regex("""\[[^\]]*\]"""), " ")
    s = s.replace(Regex("""\((Коллекция|Колекція|Collection)\)""", RegexOption.IGNORE_CASE), " ")
    // Lookarounds match the word only when it stands alone, so "Collections" is kept. For example,
    // "Blade Collection" becomes "Blade".
    s = s.replace(Regex("""(?iu)(?<!\p{L})(коллекция|колекція|collection)(?!\p{L})"""), " ")
    // Collapses whitespace and strips trailing ':', '-', '–' left after removals.
    s = s.replace(Regex("""\s+"""), " ").trim().trimEnd(':', '-', '–', ' ')
    // Null, empty or fully stripped names give null rather than a bare suffix.
    if (s.isBlank()) return null
    return s + when (lang) { "en" -> ": all films"; "uk" -> ": усі фільми"; else -> ": все фильмы" }
}

/** TMDB рядом с базовым (≈0.71–1.4×) или базового нет → TMDB; TMDB далеко от базового → null; TMDB нет → базовое. */
internal fun khRuntimeChoice(tmdbMinutes: Int?, baseRuntime: String?): String? {
    // Takes the first digit run of the base text, so "120 min" gives 120. No digits or 0 gives
    // null.
    val b = baseRuntime?.let { Regex("""\d+""").find(it)?.value?.toIntOrNull()?.takeIf { v -> v > 0 } }
    val t = tmdbMinutes?.takeIf { it > 0 }
    if (t != null) {
        if (b != null) {
            // Allowed ratio is about 1/1.4 to 1.4. With base 100, TMDB 150 (1.5) gives null and
            // TMDB 110 gives "110".
            val ratio = t.toFloat() / b
            if (ratio > 1.40f || ratio < 0.71428573f) return null
        }
        return t.toString()
    }
    // Without a positive TMDB value, the base text is returned unchanged, even if it is null or
    // has no digits.
    return baseRuntime
}

/** Склонение «N сезон/сезона/сезонов». */
internal fun khSeasonsLabel(n: Int, lang: String): String = when (lang) {
    "en" -> if (n == 1) "1 season" else "$n seasons"
    "uk" -> {
        // Uses the last digit and last two digits. 21 gives "сезон", 11 gives "сезонів", 22 gives
        // "сезони", and 12 gives "сезонів".
        val a = n % 10; val b = n % 100
        val w = when {
            a == 1 && b != 11 -> "сезон"
            a in 2..4 && (b <10 || b>=15) -> "сезони"
            else -> "сезонів"
        }
        "$n $w"
    }
    else -> {
        // Same rules with Russian forms: 1 gives "сезон", 3 gives "сезона", 5 gives "сезонов".
        val a = n % 10; val b = n % 100
        val w = when {
            a == 1 && b != 11 -> "сезон"
            a in 2..4 && (b <10 || b>=15) -> "сезона"
            else -> "сезонов"
        }
        "$n $w"
    }
}
