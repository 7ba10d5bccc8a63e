// Stand-in for YouTube's player endpoint, mounted at <url>/youtube (the in-app trailer extractor's
// "youtube" service): POST youtubei/v1/player with {"videoId": …} answers the streaming data of a
// catalogue title's trailer (its "youtube_trailer" key) as two adaptive formats, the picture apart
// from the sound, as YouTube gives its higher qualities: both are the addon's WAV of the title (the
// local media are sound only), the "picture" one under `?part=video`. An unknown video is unplayable.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class YouTubeService(private val catalogue: Catalogue) : LocalService {
    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        if (request.method != "POST" || request.path.trim('/') != "youtubei/v1/player") return null
        val videoId = runCatching { Json.parseToJsonElement(request.body).jsonObject["videoId"]?.jsonPrimitive?.content }.getOrNull()
        val title = catalogue.titles.firstOrNull { videoId != null && it.string("youtube_trailer") == videoId }
            ?: return LocalHttpServer.json(buildJsonObject { put("playabilityStatus", buildJsonObject { put("status", "ERROR") }) })
        return LocalHttpServer.json(
            buildJsonObject {
                put("playabilityStatus", buildJsonObject { put("status", "OK") })
                put(
                    "streamingData",
                    buildJsonObject {
                        put("formats", JsonArray(emptyList()))
                        put(
                            "adaptiveFormats",
                            JsonArray(
                                listOf(
                                    buildJsonObject {
                                        put("itag", 137)
                                        put("url", "${request.origin}${StremioAddon.MOUNT}/files/media/${title.string("id")}.wav?part=video")
                                        put("mimeType", "video/mp4")
                                        put("height", 1080)
                                    },
                                    buildJsonObject {
                                        put("itag", 140)
                                        put("url", "${request.origin}${StremioAddon.MOUNT}/files/media/${title.string("id")}.wav")
                                        put("mimeType", "audio/wav")
                                        put("bitrate", 705600)
                                    },
                                ),
                            ),
                        )
                    },
                )
            },
        )
    }
}
