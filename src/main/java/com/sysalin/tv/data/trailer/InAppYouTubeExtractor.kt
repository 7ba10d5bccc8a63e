package com.sysalin.tv.data.trailer

import com.sysalin.tv.core.network.ServiceEndpoints
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** A YouTube video's playable urls: the video, and the sound to play beside it when the video has none. */
data class YouTubeStream(val videoUrl: String, val audioUrl: String? = null)

/** Turns YouTube videos into playable stream urls in the app, over [okHttpClient]. */
@Singleton
class InAppYouTubeExtractor @Inject constructor(
    private val okHttpClient: OkHttpClient,
) {
    private val rateLimitGate = YouTubeRateLimitGate()

    /**
     * The streams of the video [videoId] from YouTube's player endpoint: the tallest video the
     * device decodes (VideoDecoderSupport) and the best sound. Null while YouTube rate-limits the
     * app, or when the video gives nothing playable.
     */
    suspend fun extract(videoId: String): YouTubeStream? = withContext(Dispatchers.IO) {
        if (rateLimitGate.isBlocked()) return@withContext null
        val body = JSONObject()
            .put("videoId", videoId)
            .put("context", JSONObject().put("client", JSONObject().put("clientName", "ANDROID").put("clientVersion", CLIENT_VERSION)))
        val request = Request.Builder()
            .url(ServiceEndpoints.serviceUrl("youtube").ifEmpty { "https://www.youtube.com/" } + "youtubei/v1/player")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        val json = runCatching {
            okHttpClient.newCall(request).execute().use { response ->
                if (response.code == 429) rateLimitGate.onRateLimited()
                if (!response.isSuccessful) return@use null
                rateLimitGate.onSuccess()
                JSONObject(response.body?.string().orEmpty())
            }
        }.getOrNull() ?: return@withContext null
        val streaming = json.optJSONObject("streamingData") ?: return@withContext null
        val formats = listOf("formats", "adaptiveFormats").flatMap { key ->
            streaming.optJSONArray(key)?.let { array -> (0 until array.length()).map { array.getJSONObject(it) to (key == "formats") } }.orEmpty()
        }.filter { (format, _) -> format.optString("url").isNotBlank() }
        val video = formats
            .filter { (format, _) -> format.optString("mimeType").startsWith("video/") }
            .filter { (format, _) ->
                val codecs = videoCodecsParam(format.optString("mimeType"))?.substringBefore(',')?.trim() ?: return@filter true
                VideoDecoderSupport.canDecode(codecs, format.optInt("width"), format.optInt("height"), format.optInt("fps"))
            }
            .maxByOrNull { (format, _) -> format.optInt("height") }
        val audio = formats
            .filter { (format, _) -> format.optString("mimeType").startsWith("audio/") }
            .maxByOrNull { (format, _) -> format.optInt("bitrate") }
            ?.first?.getString("url")
        when {
            // A muxed format carries its own sound; an adaptive one plays beside the sound.
            video != null -> YouTubeStream(video.first.getString("url"), audio.takeIf { !video.second })
            // No video the device decodes: the sound alone.
            audio != null -> YouTubeStream(audio)
            else -> null
        }
    }

    private companion object {
        const val CLIENT_VERSION = "19.09.37"
    }
}
