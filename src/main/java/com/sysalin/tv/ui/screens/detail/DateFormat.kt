/*
 * Turns an ISO-style release date string into a localized display date.
 */
package com.sysalin.tv.ui.screens.detail

import com.sysalin.tv.core.util.parseEpisodeReleaseLocalDate
import com.sysalin.tv.ui.util.formatLocalizedDate

fun formatReleaseDate(isoDate: String): String {
    // Unparseable input gives null here and then an empty string rather than an exception.
    val localDate = parseEpisodeReleaseLocalDate(isoDate) ?: return ""
    return formatLocalizedDate(localDate, "dMMMMy")
}
