package com.sysalin.tv.ui.util

import android.content.Context
import android.text.format.DateFormat
import com.sysalin.tv.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** [date] in the device locale's form of the date [skeleton] (e.g. "dMMMMy" → "5 March 2024"). */
fun formatLocalizedDate(date: LocalDate, skeleton: String): String {
    val locale = Locale.getDefault()
    val pattern = DateFormat.getBestDateTimePattern(locale, skeleton)
    return DateTimeFormatter.ofPattern(pattern, locale).format(date)
}

private val GENERIC_EPISODE_TITLE = Regex("""^\s*episode\s+(\d+)\s*$""", RegexOption.IGNORE_CASE)

/** An addon's generic "Episode 5" in the UI language; any other title as it is. */
fun localizeEpisodeTitle(title: String, context: Context): String {
    val number = GENERIC_EPISODE_TITLE.matchEntire(title)?.groupValues?.get(1) ?: return title
    return "${context.getString(R.string.episodes_episode)} $number"
}
