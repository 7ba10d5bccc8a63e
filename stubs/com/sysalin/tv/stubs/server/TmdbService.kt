// Stand-in for The Movie Database API v3, mounted at <url>/tmdb (the app's "tmdb" service): the
// calls of TmdbApi, TmdbService, TmdbMetadataService and the KinoHub catalog server (details with
// append_to_response, seasons, find by IMDb/TVDB id, people with their credits, discover, trending,
// search, genres, collections and a film's own, images, videos) over the titles of data/catalog.json. Popularity is
// a title's vote count; images are paths named after the title (TMDB's image host is not served).
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Answers GET requests for TMDB v3 paths from the catalogue, and returns null for other methods
 * and for paths it does not route, so they pass on. Every list, lookup and credit entry is built
 * by summary, and details extends it. A routed path that finds nothing gets TMDB's not-found body
 * with status 404.
 */
internal class TmdbService(private val catalogue: Catalogue) : LocalService {
    private val genreIds = catalogue.data["tmdb_genres"]!!.jsonObject.mapValues { it.value.jsonPrimitive.int }
    private val collections = catalogue.data["collections"]!!.jsonArray.map { it.jsonObject }
    private val companyNames = catalogue.titles.flatMap { companiesOf(it, "companies") + companiesOf(it, "networks") }.distinct()

    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        if (request.method != "GET") return null
        val q = request.query
        val p = request.path.trim('/').split('/')
        val body: JsonObject? = when {
            p.size == 2 && p[0] in KINDS -> title(p[0], p[1])?.let { details(it, q["append_to_response"]) }
            p.size == 3 && p[0] in KINDS && p[2] == "videos" -> title(p[0], p[1])?.let { videos(it) }
            p.size == 3 && p[0] in KINDS && p[2] == "images" -> title(p[0], p[1])?.let { images(it) }
            p.size == 4 && p[0] == "tv" && p[2] == "season" -> title("tv", p[1])?.let { season(it, p[3].toIntOrNull()) }
            p.size == 2 && p[0] == "find" -> find(p[1], q["external_source"])
            p.size == 2 && p[0] == "person" -> person(p[1].toIntOrNull(), q["append_to_response"])
            p.size == 2 && p[0] == "discover" && p[1] in KINDS -> discover(p[1], q)
            // The time-window segment of trending is never checked, so every window gives the same
            // vote-ordered list, unlike TMDB, where day and week differ.
            p.size == 3 && p[0] == "trending" && p[1] in KINDS -> page(titlesOf(p[1]).sortedByDescending { it.int("votes") }, q)
            p.size == 2 && p[0] == "search" && p[1] == "collection" -> searchCollections(q)
            p.size == 2 && p[0] == "search" && p[1] in KINDS -> page(titlesOf(p[1]).filter { matches(it, q["query"]) }, q)
            // Only genres carried by catalogue titles of this kind are listed, unlike TMDB, which
            // returns its full genre list for movies or TV.
            p.size == 3 && p[0] == "genre" && p[2] == "list" && p[1] in KINDS -> genres(p[1])
            p.size == 2 && p[0] == "collection" -> collection(p[1].toIntOrNull())
            else -> return null
        }
        return body?.let { LocalHttpServer.json(it) } ?: notFound()
    }

    private fun titlesOf(kind: String) = catalogue.titles.filter { catalogue.isSeries(it) == (kind == "tv") }

    private fun title(kind: String, id: String) = catalogue.byTmdb(id.toIntOrNull(), series = kind == "tv")

    private fun matches(t: JsonObject, query: String?): Boolean {
        val words = query?.lowercase()?.split(' ')?.filter { it.isNotBlank() }.orEmpty()
        return words.isNotEmpty() && words.all { t.string("name")!!.lowercase().contains(it) }
    }

    /** A title's production companies or networks ([field] "companies"/"networks"), as names; ids are 660000 + their place. */
    private fun companiesOf(t: JsonObject, field: String) = t[field]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()

    private fun companyList(t: JsonObject, field: String) = JsonArray(
        companiesOf(t, field).map { name ->
            buildJsonObject {
                put("id", 660000 + companyNames.indexOf(name))
                put("name", name)
                put("logo_path", "/company-${660000 + companyNames.indexOf(name)}.png")
            }
        },
    )

    private fun owns(t: JsonObject, field: String, id: String?) =
        id.isNullOrBlank() || companiesOf(t, field).any { 660000 + companyNames.indexOf(it) == id.toIntOrNull() }

    private fun genreList(t: JsonObject) = catalogue.names(t, "genres").mapNotNull { name -> genreIds[name]?.let { name to it } }

    private fun image(t: JsonObject, kind: String) = "/${t.string("id")}-$kind.png"

    /** A title as lists carry it (discover, search, trending, credits, find). */
    private fun summary(t: JsonObject) = buildJsonObject {
        val series = catalogue.isSeries(t)
        put("id", t.int("tmdb_id"))
        put("media_type", if (series) "tv" else "movie")
        put(if (series) "name" else "title", t.string("name"))
        put(if (series) "original_name" else "original_title", t.string("name"))
        put(if (series) "first_air_date" else "release_date", catalogue.released(t).toString())
        put("poster_path", image(t, "poster"))
        put("backdrop_path", image(t, "backdrop"))
        put("overview", t.string("description"))
        put("vote_average", t.string("imdbRating")!!.toDouble())
        put("vote_count", t.int("votes"))
        put("popularity", t.int("votes")!!.toDouble())
        put("genre_ids", JsonArray(genreList(t).map { JsonPrimitive(it.second) }))
    }

    private fun details(t: JsonObject, append: String?): JsonObject {
        val series = catalogue.isSeries(t)
        val episodes = catalogue.episodes(t)
        val fields = summary(t).toMutableMap()
        fields.remove("genre_ids")
        fields["genres"] = JsonArray(genreList(t).map { (name, id) -> buildJsonObject { put("id", id); put("name", name) } })
        fields["imdb_id"] = JsonPrimitive(t.string("id"))
        fields["production_companies"] = companyList(t, "companies")
        if (series) fields["networks"] = companyList(t, "networks")
        if (series) {
            val seasons = episodes.groupBy { it.season }
            fields["number_of_seasons"] = JsonPrimitive(seasons.size)
            fields["number_of_episodes"] = JsonPrimitive(episodes.size)
            fields["last_air_date"] = JsonPrimitive(episodes.last().aired.toString())
            // Status is worked out from whether the last episode aired before today, so only
            // "Ended" or "Returning Series" can appear, unlike TMDB, which reports the show's
            // recorded status.
            fields["status"] = JsonPrimitive(if (episodes.last().aired.isBefore(java.time.LocalDate.now())) "Ended" else "Returning Series")
            fields["episode_run_time"] = JsonArray(listOf(JsonPrimitive(catalogue.runtimeMinutes(t))))
            fields["seasons"] = JsonArray(
                seasons.map { (number, eps) ->
                    buildJsonObject {
                        put("season_number", number)
                        put("episode_count", eps.size)
                        put("name", "Season $number")
                        put("air_date", eps.first().aired.toString())
                    }
                },
            )
        } else {
            fields["runtime"] = JsonPrimitive(catalogue.runtimeMinutes(t))
            collections.firstOrNull { c -> c["parts"]!!.jsonArray.any { it.jsonPrimitive.content == t.string("id") } }
                ?.let { fields["belongs_to_collection"] = collectionSummary(it) }
        }
        for (part in append?.split(',').orEmpty().map { it.trim() }) {
            when {
                part == "external_ids" -> fields[part] = buildJsonObject {
                    put("imdb_id", t.string("id"))
                    t.int("tvdb_id")?.let { put("tvdb_id", it) }
                }
                // Translations hold a single English entry with only an overview, unlike TMDB,
                // which lists each available language with its own fields.
                part == "translations" -> fields[part] = buildJsonObject {
                    put(
                        "translations",
                        buildJsonArray {
                            add(
                                buildJsonObject {
                                    put("iso_639_1", "en")
                                    put("data", buildJsonObject { put("overview", t.string("description")) })
                                },
                            )
                        },
                    )
                }
                part == "credits" -> fields[part] = credits(t)
                part == "videos" -> fields[part] = videos(t)
                part == "images" -> fields[part] = images(t)
                part.startsWith("season/") && series -> season(t, part.removePrefix("season/").toIntOrNull())?.let { fields[part] = it }
            }
        }
        return JsonObject(fields)
    }

    private fun credits(t: JsonObject) = buildJsonObject {
        put("id", t.int("tmdb_id"))
        put(
            "cast",
            JsonArray(
                catalogue.names(t, "cast").mapIndexed { order, name ->
                    buildJsonObject {
                        put("id", catalogue.personId(name))
                        put("name", name)
                        put("order", order)
                        put("known_for_department", "Acting")
                    }
                },
            ),
        )
        put(
            "crew",
            JsonArray(
                catalogue.names(t, "director").map { name ->
                    buildJsonObject {
                        put("id", catalogue.personId(name))
                        put("name", name)
                        put("job", "Director")
                        put("department", "Directing")
                    }
                },
            ),
        )
    }

    private fun season(t: JsonObject, number: Int?): JsonObject? {
        val episodes = catalogue.episodes(t).filter { it.season == number }.takeIf { it.isNotEmpty() } ?: return null
        return buildJsonObject {
            put("season_number", number)
            put("name", "Season $number")
            put("air_date", episodes.first().aired.toString())
            put(
                "episodes",
                JsonArray(
                    episodes.map { e ->
                        buildJsonObject {
                            put("episode_number", e.number)
                            put("season_number", e.season)
                            put("name", e.name)
                            put("air_date", e.aired.toString())
                            put("overview", "${t.string("name")}, season ${e.season}: ${e.name}.")
                            put("runtime", catalogue.runtimeMinutes(t))
                            put("still_path", image(t, "backdrop"))
                            put("vote_average", t.string("imdbRating")!!.toDouble())
                        }
                    },
                ),
            )
        }
    }

    /** A title's YouTube trailer (its "youtube_trailer" key in the catalogue), else none. */
    private fun videos(t: JsonObject) = buildJsonObject {
        put("id", t.int("tmdb_id"))
        put(
            "results",
            JsonArray(
                listOfNotNull(
                    t.string("youtube_trailer")?.let { key ->
                        buildJsonObject {
                            put("key", key)
                            put("site", "YouTube")
                            put("type", "Trailer")
                            put("name", "${t.string("name")} – Official Trailer")
                            put("iso_639_1", "en")
                            put("official", true)
                            put("size", 1080)
                        }
                    },
                ),
            ),
        )
    }

    /**
     * Each image list holds exactly one entry with fixed dimensions, unlike TMDB, which may return
     * many or none.
     */
    private fun images(t: JsonObject) = buildJsonObject {
        put("id", t.int("tmdb_id"))
        fun one(kind: String, w: Int, h: Int) = buildJsonObject {
            put("file_path", image(t, kind))
            put("width", w)
            put("height", h)
            put("vote_average", t.string("imdbRating")!!.toDouble())
        }
        put("backdrops", JsonArray(listOf(one("backdrop", 1280, 720))))
        put("posters", JsonArray(listOf(one("poster", 400, 600))))
        put("logos", JsonArray(listOf(one("logo", 500, 200))))
    }

    private fun find(externalId: String, source: String?): JsonObject {
        val t = when (source) {
            "imdb_id" -> catalogue.byImdb(externalId)
            "tvdb_id" -> catalogue.byTvdb(externalId.toIntOrNull())
            else -> null
        }
        return buildJsonObject {
            // Only movie_results and tv_results come back, unlike TMDB, whose find response also
            // carries person, episode and season lists; any external_source other than imdb_id or
            // tvdb_id gives empty lists here.
            put("movie_results", JsonArray(listOfNotNull(t?.takeIf { !catalogue.isSeries(it) }?.let(::summary))))
            put("tv_results", JsonArray(listOfNotNull(t?.takeIf { catalogue.isSeries(it) }?.let(::summary))))
        }
    }

    private fun person(id: Int?, append: String?): JsonObject? {
        val name = catalogue.people.firstOrNull { catalogue.personId(it) == id } ?: return null
        val acted = catalogue.titles.filter { name in catalogue.names(it, "cast") }
        val directed = catalogue.titles.filter { name in catalogue.names(it, "director") }
        return buildJsonObject {
            put("id", id)
            put("name", name)
            put("known_for_department", if (acted.isNotEmpty()) "Acting" else "Directing")
            put("biography", "$name works in ${(acted + directed).distinct().joinToString { it.string("name")!! }}.")
            // profile_path is always null here, and the biography is a sentence built from titles,
            // unlike TMDB's stored profile data.
            put("profile_path", JsonPrimitive(null as String?))
            if ("combined_credits" in append.orEmpty()) {
                put(
                    "combined_credits",
                    buildJsonObject {
                        put("cast", JsonArray(acted.map(::summary)))
                        put(
                            "crew",
                            JsonArray(directed.map { JsonObject(summary(it) + mapOf("job" to JsonPrimitive("Director"), "department" to JsonPrimitive("Directing"))) }),
                        )
                    },
                )
            }
        }
    }

    /** with_genres ("," all of, "|" any of), with_companies, with_networks, vote_count.gte, release window, sort_by. */
    private fun discover(kind: String, q: Map<String, String>): JsonObject {
        val genres = q["with_genres"]?.takeIf { it.isNotBlank() }
        val any = genres?.contains('|') == true
        val wanted = genres?.split(',', '|')?.mapNotNull { it.trim().toIntOrNull() }.orEmpty()
        var found = titlesOf(kind).filter { t ->
            val own = genreList(t).map { it.second }
            (wanted.isEmpty() || if (any) wanted.any { it in own } else own.containsAll(wanted)) &&
                owns(t, "companies", q["with_companies"]) && owns(t, "networks", q["with_networks"]) &&
                t.int("votes")!! >= (q["vote_count.gte"]?.toIntOrNull() ?: 0) &&
                (q["primary_release_date.gte"] ?: q["first_air_date.gte"])?.let { catalogue.released(t).toString() >= it } != false &&
                (q["primary_release_date.lte"] ?: q["first_air_date.lte"])?.let { catalogue.released(t).toString() <= it } != false
        }
        val sort = q["sort_by"] ?: "popularity.desc"
        found = when (sort.substringBefore('.')) {
            "vote_average" -> found.sortedBy { it.string("imdbRating")!!.toDouble() }
            "primary_release_date", "first_air_date", "release_date" -> found.sortedBy { catalogue.released(it) }
            else -> found.sortedBy { it.int("votes") }
        }
        return page(if (sort.endsWith(".asc")) found else found.reversed(), q)
    }

    private fun page(found: List<JsonObject>, q: Map<String, String>): JsonObject {
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return buildJsonObject {
            put("page", page)
            put("results", JsonArray(found.drop((page - 1) * PAGE).take(PAGE).map(::summary)))
            put("total_results", found.size)
            put("total_pages", (found.size + PAGE - 1) / PAGE)
        }
    }

    private fun genres(kind: String) = buildJsonObject {
        val used = titlesOf(kind).flatMap(::genreList).toSet()
        put("genres", JsonArray(used.sortedBy { it.first }.map { (name, id) -> buildJsonObject { put("id", id); put("name", name) } }))
    }

    private fun collectionSummary(c: JsonObject) = buildJsonObject {
        val first = catalogue.byImdb(c["parts"]!!.jsonArray.first().jsonPrimitive.content)!!
        put("id", c.int("id"))
        put("name", c.string("name"))
        put("poster_path", image(first, "poster"))
        put("backdrop_path", image(first, "backdrop"))
    }

    private fun searchCollections(q: Map<String, String>): JsonObject {
        val words = q["query"]?.lowercase()?.split(' ')?.filter { it.isNotBlank() }.orEmpty()
        val found = collections.filter { c -> words.isNotEmpty() && words.all { c.string("name")!!.lowercase().contains(it) } }
        return buildJsonObject {
            // The page parameter is ignored and every match comes back on a single page, unlike
            // TMDB's paged collection search.
            put("page", 1)
            put("results", JsonArray(found.map(::collectionSummary)))
            put("total_results", found.size)
            put("total_pages", 1)
        }
    }

    private fun collection(id: Int?): JsonObject? {
        val c = collections.firstOrNull { it.int("id") == id } ?: return null
        return JsonObject(
            collectionSummary(c) + mapOf(
                "overview" to c["overview"]!!,
                "parts" to JsonArray(c["parts"]!!.jsonArray.mapNotNull { catalogue.byImdb(it.jsonPrimitive.content)?.let(::summary) }),
            ),
        )
    }

    private fun notFound() = LocalHttpServer.json(
        buildJsonObject {
            put("success", false)
            put("status_code", 34)
            put("status_message", "The resource you requested could not be found.")
        },
        NanoHTTPD.Response.Status.NOT_FOUND,
    )

    private companion object {
        val KINDS = setOf("movie", "tv")
        const val PAGE = 20
    }
}
