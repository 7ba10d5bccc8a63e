/*
 * Models a request outcome as Success with data, Error with a message and optional code, or
 * Loading; the companion holds two negative code constants.
 */
package com.sysalin.tv.core.network

sealed class NetworkResult<out T> {
    data class Success<T>(val data: T) : NetworkResult<T>()
    data class Error(val message: String, val code: Int? = null) : NetworkResult<Nothing>()
    data object Loading : NetworkResult<Nothing>()

    companion object {
        const val META_NOT_FOUND_CODE = -9998
        const val SOURCE_SUFFICIENT_CODE = -9999
    }
}
