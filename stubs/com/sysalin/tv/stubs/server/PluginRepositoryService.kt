// Stand-in for a scraper plugin repository, mounted at <url>/plugins (the URL to add on the plugin
// screen): GET manifest.json lists two scrapers (the second, off, is made for phones only: the TV asks
// before switching it on), GET local-catalogue.js is their script. The script
// asks the TMDB service for the title's IMDb id and the addon for its streams, and returns them as
// results; a title the catalogue lacks (such as the plugin screen's test title) gets those of the
// catalogue's first movie, so a test shows results.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import kotlinx.serialization.json.Json

internal class PluginRepositoryService(private val sampleId: String) : LocalService {
    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        if (request.method != "GET") return null
        return when (request.path.trim('/')) {
            "manifest.json" -> LocalHttpServer.json(Json.parseToJsonElement(MANIFEST))
            "local-catalogue.js" -> LocalHttpServer.text(
                "var BASE = \"${request.origin}\";\nvar SAMPLE = \"$sampleId\";\n$SCRIPT",
                "application/javascript",
            )
            else -> null
        }
    }

    private companion object {
        val MANIFEST = """
            {"name": "Sysalin Plugins", "description": "Scrapers over the local catalogue", "version": "1.0.0",
             "scrapers": [{"id": "local-catalogue", "name": "Sysalin Catalogue", "version": "1.0.0",
                           "filename": "local-catalogue.js", "supportedTypes": ["movie", "tv"]},
                          {"id": "local-catalogue-phone", "name": "Sysalin Catalogue for phones", "version": "1.0.0",
                           "filename": "local-catalogue.js", "supportedTypes": ["movie", "tv"], "enabled": false,
                           "enabledPlatforms": ["android"]}]}
        """

        val SCRIPT = """
            function getStreams(id, idSource, mediaType, season, episode) {
              var imdb = id;
              if (idSource == "tmdb") {
                try {
                  imdb = JSON.parse(fetch(BASE + "/tmdb/" + mediaType + "/" + id + "?append_to_response=external_ids")).imdb_id;
                } catch (e) {
                  imdb = SAMPLE;
                  mediaType = "movie";
                }
              }
              var type = mediaType == "tv" ? "series" : "movie";
              var videoId = type == "series" ? imdb + ":" + season + ":" + episode : imdb;
              var streams = JSON.parse(fetch(BASE + "/addons/stream/" + type + "/" + videoId + ".json")).streams;
              return streams.map(function (s) {
                return { title: s.title.split("\n").join(" · "), url: s.url, quality: "WAV" };
              });
            }
        """.trimIndent()
    }
}
