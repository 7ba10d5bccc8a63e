package com.sysalin.tv.ui.screens.account

import com.sysalin.tv.core.logging.rawForLog
import com.sysalin.tv.domain.model.AuthState
import java.time.OffsetDateTime
import java.util.concurrent.atomic.AtomicLong

private const val TAG = "AccountViewModel"

private const val QR_ENDPOINT_START = "/rest/v1/rpc/start_device_login_session"

private const val QR_ENDPOINT_POLL = "/rest/v1/rpc/poll_tv_login_session"

private const val QR_ENDPOINT_EXCHANGE = "/functions/v1/tv-logins-exchange"

/**
 * Top-level, so one counter is shared by every view model in the process.
 */
private val qrLoginTraceCounter = AtomicLong(0)

private fun AuthState.nameForLog(): String {
    return when (this) {
        is AuthState.Loading -> "Loading"
        is AuthState.SignedOut -> "SignedOut"
        is AuthState.FullAccount -> "FullAccount(${rawForLog(userId)})"
    }
}

/**
 * Needs an explicit UTC offset. Blank, malformed or offset-less input returns null instead of
 * throwing.
 */
private fun parseTimestampMillis(value: String): Long? {
    return runCatching {
        OffsetDateTime.parse(value.trim()).toInstant().toEpochMilli()
    }.getOrNull()
}
