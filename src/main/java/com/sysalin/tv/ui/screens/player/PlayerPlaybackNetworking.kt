package com.sysalin.tv.ui.screens.player

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** The HTTP stack playback requests share: probes go through [playbackHttpClient]. */
object PlayerPlaybackNetworking {
    internal const val USER_AGENT =
        "Mozilla/5.0 (Linux; Android 13; Android TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"

    /** Forwarded stream headers are re-checked per request by [ForwardedStreamHeaderGuard]. */
    val playbackHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .addInterceptor(ForwardedStreamHeaderGuard)
            .build()
    }

    @OptIn(UnstableApi::class)
    fun createDataSourceFactory(context: Context): DataSource.Factory =
        DefaultDataSource.Factory(context, httpDataSourceFactory(emptyMap()))

    @OptIn(UnstableApi::class)
    internal fun httpDataSourceFactory(headers: Map<String, String>): DefaultHttpDataSource.Factory {
        val sanitized = PlayerMediaSourceFactory.sanitizeHeaders(headers)
        val userAgent = sanitized.entries.firstOrNull { it.key.equals("User-Agent", ignoreCase = true) }?.value
        return DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent ?: USER_AGENT)
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(15_000)
            .setReadTimeoutMs(30_000)
            .setDefaultRequestProperties(sanitized.filterKeys { !it.equals("User-Agent", ignoreCase = true) })
    }
}

/** Headers a subtitle download carries for its own URL, as an OkHttp tag for [ForwardedStreamHeaderGuard]. */
internal class SubtitleOwnHeaders(
    val subtitleUrl: HttpUrl,
    val names: Set<String>,
    val downgradeNames: Set<String> = emptySet(),
)

/** Same host and port: the scope a header forwarded to [scope] may follow. */
internal fun HttpUrl.isInHeaderScope(scope: HttpUrl): Boolean =
    host.equals(scope.host, ignoreCase = true) && port == scope.port

/** A request that leaves HTTPS for plain HTTP. */
internal fun HttpUrl.isDowngrade(from: HttpUrl): Boolean = from.isHttps && !isHttps

internal fun Request.withoutHeaders(names: Set<String>): Request {
    if (names.isEmpty() || names.none { header(it) != null }) return this
    val builder = newBuilder()
    names.forEach { builder.removeHeader(it) }
    return builder.build()
}
