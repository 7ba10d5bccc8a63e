package com.sysalin.tv.ui.screens.player

import okhttp3.HttpUrl

/**
 * Carries the names of headers forwarded from an addon stream to its media URL,
 * attached as an OkHttp request tag so an interceptor can strip exactly them.
 *
 * @param streamUrl the media URL these headers were forwarded to.
 * @param names every header forwarded to [streamUrl]; stripped when a request
 *   leaves the header scope of [streamUrl].
 * @param downgradeNames headers stripped when a request is a downgrade from [streamUrl].
 */
internal class ForwardedStreamHeaders(
    val streamUrl: HttpUrl,
    val names: Set<String>,
    val downgradeNames: Set<String> = emptySet(),
)
