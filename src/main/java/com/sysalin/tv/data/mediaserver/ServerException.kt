package com.sysalin.tv.data.mediaserver

/** A [ServerFailure] surfaced to callers as an exception; the message defaults to the failure name. */
class ServerException(
    val failure: ServerFailure,
    message: String? = null,
) : Exception(message ?: failure.name)
