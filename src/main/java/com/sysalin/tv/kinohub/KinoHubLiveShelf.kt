package com.sysalin.tv.kinohub

/* Pure classification helpers for the live-TV shelves: category lanes, country,
 * probe status and quality badge of a channel. */

enum class LiveCat { FAVORITES, UKRAINE, NEWS, SPORT, FUN, REGIONAL, ALL }

enum class LiveStatus { WORKS, DOWN, UNCHECKED }

object KinoHubLiveShelf {

    /** How long a failed probe keeps a channel marked DOWN. */
    const val DOWN_FRESH_MS = 86_400_000L

    /** Shelf order. */
    val ORDER = listOf(LiveCat.FAVORITES, LiveCat.UKRAINE, LiveCat.NEWS, LiveCat.SPORT,
                       LiveCat.FUN, LiveCat.REGIONAL, LiveCat.ALL)

    // group_title keyword tables; a group token must match an entry exactly.
    private val NEWS = setOf("news",
                             "", "", "legislative",
                             "business", "weather")
    private val SPORT = setOf("sports", "sport",
                              "", "auto")
    private val FUN = setOf("", "", "", "",
                            "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "",
                            "", "",
                            "", "",
                            "", "",
                            "", "",
                            "",
                            "", "",
                            "", "",
                            "", "",
                            "", "",
                            "",
                            "")

    /** `group` may carry several `;`/`,`-joined groups; each is compared as a
     *  trimmed, lowercased token. */
    fun categoriesOf(group: String?, tvgId: String?, tvgCountry: String?,
                     key: String,
                     nationalKeys: Set<String>): Set<LiveCat> {
        val cats = mutableSetOf(LiveCat.ALL)
        val tokens = (group ?: "").split(';', ',')
            .map { it.trim().lowercase() }.filter { it.isNotEmpty() }
        val national = key in nationalKeys
        val homeCountry = national || countryOf(tvgId, tvgCountry) == ""
        if (homeCountry) cats.add(LiveCat.UKRAINE)
        if (tokens.any { it in NEWS }) cats.add(LiveCat.NEWS)
        if (tokens.any { it in SPORT }) cats.add(LiveCat.SPORT)
        if (tokens.any { it in FUN }) cats.add(LiveCat.FUN)
        // Non-national home-country channels without a news/sport lane go regional.
        if (homeCountry && !national
            && LiveCat.NEWS !in cats && LiveCat.SPORT !in cats) {
            cats.add(LiveCat.REGIONAL)
        }
        return cats
    }

    /** Two-letter country: channel's own tvg_country when it has two letters,
     *  else the last dotted segment of the tvg-id (before any '@').
     *  Null when neither gives two letters. */
    fun countryOf(tvgId: String?, tvgCountry: String?): String? {
        val c = tvgCountry?.trim()?.lowercase()
        if (c != null && c.length == 2) return c
        val tld = tvgId?.substringBefore('@')?.substringAfterLast('.', "")?.lowercase()
        return tld?.takeIf { it.length == 2 }
    }

    /** Page-sort status. */
    fun statusOf(okAt: Long?, failAt: Long?, nowMs: Long): LiveStatus = when {
        // DOWN only while the fail is strictly newer than any OK and still fresh.
        failAt != null && (okAt == null || failAt > okAt)
            && nowMs - failAt < DOWN_FRESH_MS ->
            LiveStatus.DOWN
        okAt != null -> LiveStatus.WORKS
        else -> LiveStatus.UNCHECKED
    }

    /** Tile quality badge label from a measured width/height pair. A wide but
     *  half-height feed is labelled by its wide axis. */
    fun qualityLabel(measured: String?): String? {
        val dims = measured?.split(*charArrayOf())?.mapNotNull { it.trim().toIntOrNull() } ?: return null
        if (dims.size != 2) return null
        val (w, h) = dims
        return when {
            w >= 3800 || h >= 2100 -> ""
            w >= 1900 || h >= 1060 -> ""
            w >= 1260 || h >= 700 -> ""
            else -> "$h"
        }
    }
}
