package com.sysalin.tv.core.network

import android.content.Context
import com.sysalin.tv.R
import java.util.concurrent.CancellationException
import retrofit2.Response

// safeApiCall – wraps a suspend Retrofit call into a NetworkResult.

suspend fun <T> safeApiCall(
    context: Context,
    apiCall: suspend () -> Response<T>,
): NetworkResult<T> =
    try {
        val response = apiCall()

        if (response.isSuccessful) {
            val body = response.body()
            // A 2xx with no body, such as 204, still becomes an Error, so Success always holds a
            // non-null value.
            if (body != null) NetworkResult.Success(body)
            else NetworkResult.Error(
                context.getString(R.string.network_error_empty_response_body),
            )
        } else {
            // Non-2xx responses keep the HTTP status code alongside the reason phrase.
            NetworkResult.Error(
                message = response.message(),
                code = response.code(),
            )
        }
    } catch (e: CancellationException) {
        // Re-throw CancellationException so coroutine cancellation
        // propagates to parent scopes instead of being turned into an error.
        throw e
    } catch (e: Exception) {
        NetworkResult.Error(e.message ?: context.getString(R.string.network_error_unknown))
    }
