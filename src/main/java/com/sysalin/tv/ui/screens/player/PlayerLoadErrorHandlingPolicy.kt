/*
 * Tunes Media3 load error handling by searching each load error's cause chain for an HTTP response
 * code or a socket timeout. Those findings decide whether a video track is excluded, whether a
 * retry is skipped, or whether a shorter backoff is used. Anything not matched falls through to
 * DefaultLoadErrorHandlingPolicy, built here with a minimum of 6 retries for loadable errors.
 */
package com.sysalin.tv.ui.screens.player

import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import java.net.SocketTimeoutException

@androidx.annotation.OptIn(UnstableApi::class)
internal class PlayerLoadErrorHandlingPolicy : DefaultLoadErrorHandlingPolicy(6) {

    override fun getFallbackSelectionFor(
        fallbackOptions: LoadErrorHandlingPolicy.FallbackOptions,
        loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo
    ): LoadErrorHandlingPolicy.FallbackSelection? {
        // Walks the cause chain until an InvalidResponseCodeException is found; if none is found,
        // a null response code is passed on.
        var throwable: Throwable? = loadErrorInfo.exception
        while (throwable != null && throwable !is HttpDataSource.InvalidResponseCodeException) {
            throwable = throwable.cause
        }
        val cause = throwable as? HttpDataSource.InvalidResponseCodeException
        if (shouldPreferAlternativeHlsTrack(
                responseCode = cause?.responseCode,
                dataType = loadErrorInfo.mediaLoadData.dataType,
                isFallbackAvailable = fallbackOptions.isFallbackAvailable(C.TRACK_TYPE_VIDEO)
            )
        ) {
            // Excludes the video track for 60 000 ms so playback can move to another variant.
            return LoadErrorHandlingPolicy.FallbackSelection(
                C.TRACK_TYPE_VIDEO,
                60_000L
            )
        }
        return super.getFallbackSelectionFor(fallbackOptions, loadErrorInfo)
    }

    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        var httpThrowable: Throwable? = loadErrorInfo.exception
        while (httpThrowable != null && httpThrowable !is HttpDataSource.InvalidResponseCodeException) {
            httpThrowable = httpThrowable.cause
        }
        val httpCause = httpThrowable as? HttpDataSource.InvalidResponseCodeException
        when (httpCause?.responseCode) {
            // C.TIME_UNSET tells the loader not to retry, so these client errors fail at once.
            400, 401, 403, 404, 410 -> return C.TIME_UNSET
        }

        var timeoutThrowable: Throwable? = loadErrorInfo.exception
        while (timeoutThrowable != null && timeoutThrowable !is SocketTimeoutException) {
            timeoutThrowable = timeoutThrowable.cause
        }
        val isTimeout = timeoutThrowable != null
        if (isTimeout) {
            // The backoff grows with errorCount: 1 gives 750 ms, 2 gives 1500 ms, and 3 or more
            // gives 3000 ms.
            return when (loadErrorInfo.errorCount) {
                1 -> 750L
                2 -> 1_500L
                else -> 3_000L
            }
        }
        return super.getRetryDelayMsFor(loadErrorInfo)
    }
}
