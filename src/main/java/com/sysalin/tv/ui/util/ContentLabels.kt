package com.sysalin.tv.ui.util

import android.content.Context
import com.sysalin.tv.R

/**
 * The content type as the user reads it: "movie" and "series"/"tv" take the translated names,
 * any other type is shown as the addon sent it with its first letter raised.
 */
fun localizedContentType(context: Context, type: String): String =
    when (type.trim().lowercase()) {
        "movie" -> context.getString(R.string.type_movie)
        "series", "tv" -> context.getString(R.string.type_series)
        else -> type.trim().replaceFirstChar { it.titlecase() }
    }

/** A genre label as shown on cards; genres come translated from the addon, so it is only tidied. */
fun localizedGenreLabel(context: Context, genre: String): String =
    genre.trim().replaceFirstChar { it.titlecase() }

/**
 * Runtime as the hero shows it. Addons send "142 min", "142", "2h 22min" or "PT2H22M"; the minutes
 * found become "2h 22m" (or "45m" under an hour). Null when no minutes can be read.
 */
fun formatHeroRuntime(runtime: String?): String? {
    val raw = runtime?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val hours = Regex("(\\d+)\\s*[hH]").find(raw)?.groupValues?.get(1)?.toIntOrNull()
    val minutesPart = Regex("(\\d+)\\s*(?:m|min|M)").find(raw)?.groupValues?.get(1)?.toIntOrNull()
    val totalMinutes = when {
        hours != null || minutesPart != null -> (hours ?: 0) * 60 + (minutesPart ?: 0)
        else -> raw.toIntOrNull()
    } ?: return null
    if (totalMinutes <= 0) return null
    val h = totalMinutes / 60
    val m = totalMinutes % 60
    return when {
        h == 0 -> "${m}m"
        m == 0 -> "${h}h"
        else -> "${h}h ${m}m"
    }
}
