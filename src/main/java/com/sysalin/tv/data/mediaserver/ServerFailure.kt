package com.sysalin.tv.data.mediaserver

/**
 * Domain failure reasons for media-server operations.
 */
enum class ServerFailure {
    /**
     * Constant names double as default ServerException messages, so renaming changes them.
     */
    AUTH_REQUIRED,
    FORBIDDEN,
    UNREACHABLE,
    UNSUPPORTED,
    NOT_FOUND,
    INCOMPLETE,
    FAILED,
}
