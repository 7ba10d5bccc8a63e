/*
 * Fetches a film or series plot from Russian or Ukrainian Wikipedia. plot() builds a cache key,
 * finds the Wikidata item through an IMDb or TMDB id search, reads the item's ruwiki/ukwiki links,
 * downloads each linked article as plain text and cuts out its plot section with plotSection. The
 * HTTP calls are blocking OkHttp calls, and plot() runs them on the IO dispatcher. Results and
 * misses are both stored in a shared map, so a key that is already in the map is not fetched
 * again.
 */
package com.sysalin.tv.kinohub

import android.util.Log
import com.sysalin.tv.core.network.ServiceEndpoints
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Russian/Ukrainian plot text from Wikipedia (the "Сюжет" section), with the
 * article found via Wikidata sitelinks.
 */
object KinoHubWikiPlot {
    private const val TAG = "KhWikiPlot"
    private val http = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .build()
    private const val UA = "KinoHub/1.0 (family TV app)"
    /**
     * The configured endpoint gets "w/api.php" appended directly, so it must end with a slash. An
     * empty setting falls back to the public host.
     */
    private val WIKIDATA get() = ServiceEndpoints.serviceUrl("wikidata").ifEmpty { "https://www.wikidata.org/" } + "w/api.php"

    // Worth showing only if long enough and clearly longer than the existing description.
    fun worthShowing(plot: String?, description: String?) =
        plot != null &&
        plot.length >= 600 &&
            plot.length >= (description?.length ?: 0) * 1.3

    /**
     * Lookups that failed with an exception are also stored as misses.
     */
    private val cache = ConcurrentHashMap<String, String>() // "" = known miss

    suspend fun plot(imdbId: String?, tmdbId: String?, tv: Boolean, ui: String?): String? =
        withContext(Dispatchers.IO) {
            // An IMDb id is used only if it starts with "tt". Otherwise the TMDB id is typed, e.g.
            // movie 603 gives "movie:603", because TMDB numbers movies and TV separately. With
            // neither id, nothing is cached and null is returned.
            val key = imdbId?.takeIf { it.startsWith("tt") } ?: tmdbId?.let { "${if (tv) "tv" else "movie"}:$it" }
                ?: return@withContext null
            // A stored miss maps back to null without any network call.
            cache[key]?.let { return@withContext it.ifEmpty { null } }
            val result = runCatching {
                val qid = wikidataId(imdbId, tmdbId, tv) ?: return@runCatching null
                val links = sitelinks(qid)
                // The UI's language first (uk/ru), then the other Cyrillic Wikipedia.
                val order = if (ui == "uk") listOf("uk", "ru") else listOf("ru", "uk")
                for (lang in order) {
                    // For series, tv is passed as premiseOnly, so only the text before the first
                    // sub-heading is kept. A missing link, extract or section falls through to the
                    // other language.
                    plotSection(extract(lang, links[lang] ?: continue) ?: continue, tv)?.let { return@runCatching it }
                }
                null
            }.getOrElse { Log.w(TAG, "plot $key: $it"); null }
            cache[key] = result ?: ""
            result
        }

    /**
     * A non-2xx response gives null. A body that is not a JSON object throws, and plot's
     * runCatching catches it.
     */
    private fun get(url: HttpUrl): JSONObject? =
        http.newCall(Request.Builder().url(url).header("User-Agent", UA).build()).execute()
            .use { r -> if (r.isSuccessful) r.body?.string()?.let { JSONObject(it) } else null }

    /** IMDb id or TMDB id → Wikidata QID, via a `haswbstatement:` search. */
    private fun wikidataId(imdbId: String?, tmdbId: String?, isTv: Boolean): String? {
        // The IMDb claim is searched first. The TMDB claim, whose property depends on isTv, is
        // tried only if the IMDb search yields no item.
        val props = buildList {
            imdbId?.takeIf { it.startsWith("tt") }?.let { add("P345=$it") }
            tmdbId?.takeIf { it.all(Char::isDigit) }?.let { add("${if (isTv) "P4983" else "P4947"}=$it") }
        }
        for (claim in props) {
            val hits = get(
                WIKIDATA.toHttpUrl().newBuilder()
                    .addQueryParameter("action", "query")
                    .addQueryParameter("list", "search")
                    .addQueryParameter("srsearch", "haswbstatement:$claim")
                    .addQueryParameter("srlimit", "1")
                    .addQueryParameter("format", "json")
                    .build(),
            )?.optJSONObject("query")?.optJSONArray("search")
            // With srlimit=1, only the top hit is read. A title not starting with "Q" is skipped,
            // and the next claim is tried.
            hits?.optJSONObject(0)?.optString("title")?.takeIf { it.startsWith("Q") }?.let { return it }
        }
        return null
    }

    /**
     * Maps "ru"/"uk" to article titles. Languages without a non-blank title are absent, and a
     * failed request gives an empty map.
     */
    private fun sitelinks(qid: String): Map<String, String> = get(
        WIKIDATA.toHttpUrl().newBuilder()
            .addQueryParameter("action", "wbgetentities")
            .addQueryParameter("ids", qid)
            .addQueryParameter("props", "sitelinks")
            .addQueryParameter("sitefilter", "ruwiki|ukwiki")
            .addQueryParameter("format", "json")
            .build(),
    )?.optJSONObject("entities")?.optJSONObject(qid)?.optJSONObject("sitelinks")
        ?.let { sl -> listOf("ru", "uk").mapNotNull { l -> sl.optJSONObject("${l}wiki")?.optString("title")?.takeIf { it.isNotBlank() }?.let { l to it } }.toMap() }
        ?: emptyMap()

    /**
     * exsectionformat=wiki keeps headings as "== X ==" lines, which plotSection's regexes need.
     * Only the first page entry is read, since one title is requested.
     */
    private fun extract(lang: String, title: String): String? =
        get(
            ServiceEndpoints.serviceUrl("wikipedia").let { if (it.isEmpty()) "https://$lang.wikipedia.org/w/api.php" else "$it$lang/w/api.php" }.toHttpUrl().newBuilder()
                .addQueryParameter("action", "query")
                .addQueryParameter("prop", "extracts")
                .addQueryParameter("explaintext", "1")
                .addQueryParameter("exsectionformat", "wiki")
                .addQueryParameter("redirects", "1")
                .addQueryParameter("titles", title)
                .addQueryParameter("format", "json")
                .build(),
        )?.optJSONObject("query")?.optJSONObject("pages")
            ?.let { p -> p.keys().asSequence().firstOrNull()?.let { p.optJSONObject(it) } }
            ?.optString("extract")?.takeIf { it.isNotBlank() }

    // Russian/Ukrainian Wikipedia plot section headings.
    private val PLOT_HEAD =
        "^==\\s*(Сюжет|Синопсис|Сюжет фильма|Сюжет серіалу|Сюжет сериала)\\s*==$".toRegex()
    /**
     * The inner [^=] at each end rejects "=== X ===", so sub-sections do not end the plot walk.
     */
    private val LEVEL2 = "^==[^=].*[^=]==$".toRegex()
    /**
     * Turns "=== Part one ===" into "Part one".
     */
    private val SUBHEAD = "^===+\\s*(.+?)\\s*===+$".toRegex()

    /** The plot section's text up to the next level-2 heading: paragraphs
     *  plus the bare titles of its sub-headings. With premiseOnly the walk
     *  stops at the first sub-heading. */
    internal fun plotSection(extract: String, premiseOnly: Boolean = false): String? {
        val lines = extract.lines()
        // Only the first matching plot heading counts, compared after trimming.
        val start = lines.indexOfFirst { PLOT_HEAD.matches(it.trim()) }
        if (start < 0) return null
        val out = StringBuilder()
        var prevHeading = false
        for (line in lines.drop(start + 1)) {
            val l = line.trim()
            if (LEVEL2.matches(l)) break // next chapter
            if (l.isEmpty()) continue
            val sub = SUBHEAD.matchEntire(l)
            if (premiseOnly && sub != null) break
            // Paragraphs are separated by a blank line, and a heading is followed by a single
            // newline: "A", "=== B ===", "C" becomes "A\n\nB\nC".
            if (out.isNotEmpty()) out.append(if (prevHeading) "\n" else "\n\n")
            if (sub != null) {
                out.append(sub.groupValues[1]) // bare title
                prevHeading = true
            } else {
                out.append(l)
                prevHeading = false
            }
        }
        // A plot heading with nothing under it gives null.
        return out.toString().ifBlank { null }
    }
}
