package com.sysalin.tv.ui.screens.player

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Per-request scope re-check for tagged requests:
 *   - request outside the header scope of the tagged URL -> strip the tagged names;
 *   - request that is a downgrade from the tagged URL -> strip the downgrade names too.
 * Untagged requests, and same-scope requests that are no downgrade, pass through
 * with their headers intact.
 */
internal object ForwardedStreamHeaderGuard : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        val names = mutableSetOf<String>()

        // The two tag types are checked independently, and their names collect in one set. A
        // request carrying both tags loses the union. With no tag, names stays empty.
        request.tag(ForwardedStreamHeaders::class.java)?.let { t ->
            if (!url.isInHeaderScope(t.streamUrl)) names += t.names
            // The downgrade check does not depend on scope, so an out-of-scope downgrade loses
            // both names and downgradeNames.
            if (url.isDowngrade(t.streamUrl)) names += t.downgradeNames
        }
        request.tag(SubtitleOwnHeaders::class.java)?.let { t ->
            if (!url.isInHeaderScope(t.subtitleUrl)) names += t.names
            if (url.isDowngrade(t.subtitleUrl)) names += t.downgradeNames
        }

        return chain.proceed(request.withoutHeaders(names))
    }
}
