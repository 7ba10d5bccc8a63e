// Stand-in for the outside servers, started together: the entry point of the local replacements.
// start() puts them on a free loopback port and sets the app's one base-URL setting
// (ServiceEndpoints, the JVM property sysalin.serviceUrl) to it, so the app backend is that URL,
// the addon is <url>/addons/ (and Cinemeta <url>/cinemeta/, a tracking addon <url>/tracker/) and every other service is
// <url>/<service>/ (tmdb, plugins, trakt, simkl, mdblist, realdebrid, premiumize, torbox, introdb, aniskip,
// animeskip, imdbratings, seriesgraph, parentalguide, trailers, youtube, wikidata, wikipedia, reports, updates, supporters,
// contributions); a media server to connect to is at <url>/jellyfin or <url>/emby; the phone's
// page of a TV sign-in is <url>/tv-login. Their data are the JSON files in data/ beside this file.
package com.sysalin.tv.stubs.server

import com.sysalin.tv.core.network.ServiceEndpoints
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object LocalServers {
    private var server: LocalHttpServer? = null
    private var previousSetting: String? = null

    /** The base URL while started: the backend's root; every other service is under `<url>/<service>/`. */
    @Volatile
    var baseUrl: String? = null
        private set

    private var watchParty: WatchPartyService? = null

    /** Whether the backend has watch party on, as its operator sets it; each start takes data/backend.json's value. */
    var watchPartyEnabled: Boolean
        get() = checkNotNull(watchParty) { "LocalServers not started" }.enabled
        set(value) {
            checkNotNull(watchParty) { "LocalServers not started" }.enabled = value
        }

    private var rest: RestService? = null

    private var catalogue: Catalogue? = null

    /**
     * The torrent engine stand-in's source: the url (the addon's WAV) and size of file [fileIdx]
     * (the first when null) of the catalogue's torrent [infoHash]; null while stopped or for
     * another torrent.
     */
    fun torrentFile(infoHash: String, fileIdx: Int?): Pair<String, Long>? {
        val torrent = catalogue?.torrent(infoHash) ?: return null
        val (_, videoId) = torrent.files.getOrNull(fileIdx ?: 0) ?: return null
        return torrent.mediaUrl(baseUrl ?: return null, videoId) to CatalogTorrent.FILE_SIZE
    }

    /** Adds [row] to the backend's [table] (e.g. a membership, from a test) until the servers stop. */
    fun insertRow(table: String, row: JsonObject) = checkNotNull(rest) { "LocalServers not started" }.insert(table, row)

    private var tvLogins: TvLoginService? = null

    /** Approves the waiting TV sign-in [code] for the account [email]/[password] as a phone does; gives its user id, else null. */
    fun approveTvLogin(code: String, email: String, password: String): String? =
        checkNotNull(tvLogins) { "LocalServers not started" }.approve(code, email, password)

    /** The codes of the TV sign-ins that wait for a phone. */
    fun pendingTvLogins(): List<String> = checkNotNull(tvLogins) { "LocalServers not started" }.pendingCodes()

    private var trackers: List<() -> List<String>> = emptyList()

    /** The verification pages (addresses with their codes) of the Trakt, Simkl and MDBList sign-ins that wait. */
    fun pendingTrackingSignIns(): List<String> =
        trackers.flatMap { it() }.map { "${checkNotNull(baseUrl) { "LocalServers not started" }}$it" }

    /** The codes of the watch parties that are open. */
    fun openParties(): List<String> = checkNotNull(watchParty) { "LocalServers not started" }.openCodes()

    private var tracker: TrackerAddon? = null

    /** The player and library events the tracking addon at `<url>/tracker` received, in order. */
    fun trackerEvents(): List<String> = checkNotNull(tracker) { "LocalServers not started" }.events.toList()

    /** The manifest URL of the local Stremio addon (to install it in the app). */
    val addonManifestUrl: String get() = "${checkNotNull(baseUrl) { "LocalServers not started" }}/addons/manifest.json"

    /** Starts every replacement once and points the app at them; gives the base URL. */
    @Synchronized
    fun start(): String {
        baseUrl?.let { return it }
        val backend = readData("backend.json")
        val party = backend["watch_party"]!!.jsonObject
        val http = LocalHttpServer()
        val realtime = RealtimeHub()
        val auth = AuthService(backend)
        val watchParty = WatchPartyService(
            realtime = realtime,
            enabled = party["enabled"]?.jsonPrimitive?.booleanOrNull ?: true,
            maxMembers = party["max_members"]?.jsonPrimitive?.intOrNull ?: 3,
        )
        this.watchParty = watchParty
        http.mount("/auth/v1", auth)
        val tvLogins = TvLoginService(auth)
        this.tvLogins = tvLogins
        val rest = RestService(backend, auth, watchParty, tvLogins)
        this.rest = rest
        http.mount("/rest/v1", rest)
        http.mount("/functions/v1", tvLogins)
        http.mount("/tv-login", tvLogins.page)
        http.mount("/storage/v1", StorageService(backend))
        http.mount("/realtime/v1", realtime)
        val catalog = readData("catalog.json").withReels()
        val catalogue = Catalogue(catalog)
        this.catalogue = catalogue
        http.mount("/addons", StremioAddon(catalog))
        // Cinemeta, where the KinoHub catalog server reads IMDb ratings, speaks the same protocol.
        http.mount("/cinemeta", StremioAddon(catalog))
        val tracker = TrackerAddon()
        this.tracker = tracker
        http.mount("/tracker", tracker)
        http.mount("/plugins", PluginRepositoryService(catalogue.titles.first { !catalogue.isSeries(it) }.string("id")!!))
        http.mount("/tmdb", TmdbService(catalogue))
        val trakt = TraktService(catalogue)
        val simkl = SimklService(catalogue)
        val mdbList = MdbListService(catalogue)
        trackers = listOf(trakt::pendingSignIns, simkl::pendingSignIns, mdbList::pendingSignIns)
        http.mount("/trakt", trakt)
        http.mount("/simkl", simkl)
        http.mount("/mdblist", mdbList)
        http.mount("/realdebrid", RealDebridService(catalogue))
        http.mount("/premiumize", PremiumizeService(catalogue))
        http.mount("/torbox", TorboxService(catalogue))
        http.mount("/jellyfin", MediaBrowserServer(catalogue, "Sysalin Jellyfin", "10.10.3"))
        http.mount("/emby", MediaBrowserServer(catalogue, "Sysalin Emby", "4.8.10.0"))
        http.mount("/introdb", IntroDbService(catalogue))
        http.mount("/aniskip", AniSkipService(catalogue))
        http.mount("/animeskip", AnimeSkipService(catalogue))
        http.mount("/imdbratings", EpisodeRatingsService(catalogue, seriesGraph = false))
        http.mount("/seriesgraph", EpisodeRatingsService(catalogue, seriesGraph = true))
        http.mount("/parentalguide", ParentalGuideService(catalogue))
        http.mount("/trailers", TrailerService(catalogue))
        http.mount("/youtube", YouTubeService(catalogue))
        val wikipedia = WikipediaService(catalogue)
        http.mount("/wikidata", wikipedia)
        http.mount("/wikipedia", wikipedia)
        http.mount("/reports", ReportsService())
        http.mount("/updates", UpdateFeedService(readData("updates.json")))
        val community = readData("community.json")
        http.mount("/supporters", CommunityService(community, "/supporters"))
        http.mount("/contributions", CommunityService(community, "/contributions"))
        val url = http.startServer()
        server = http
        previousSetting = System.getProperty(ServiceEndpoints.PROPERTY)
        System.setProperty(ServiceEndpoints.PROPERTY, url)
        baseUrl = url
        return url
    }

    /** Stops the replacements and gives the setting back its earlier value. */
    @Synchronized
    fun stop() {
        server?.stop()
        server = null
        watchParty = null
        rest = null
        catalogue = null
        tvLogins = null
        tracker = null
        trackers = emptyList()
        if (baseUrl != null) {
            previousSetting?.let { System.setProperty(ServiceEndpoints.PROPERTY, it) }
                ?: System.clearProperty(ServiceEndpoints.PROPERTY)
        }
        baseUrl = null
    }

    /** data/<name> beside this file, found from the working directory (the project or below it) upwards. */
    private fun readData(name: String): JsonObject {
        var dir: File? = File(System.getProperty("user.dir")).absoluteFile
        while (dir != null) {
            val file = File(dir, "$DATA_DIR/$name")
            if (file.isFile) return Json.parseToJsonElement(file.readText()).jsonObject
            dir = dir.parentFile
        }
        error("$DATA_DIR/$name not found above ${System.getProperty("user.dir")}")
    }

    private const val DATA_DIR = "stubs/com/sysalin/tv/stubs/server/data"
}
