/*
 * Wire model for starting a TV login, with a three-second poll interval when the field is absent.
 */
package com.sysalin.tv.data.remote.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TvLoginStartResult(
    val code: String,
    @SerialName("web_url")
    val webUrl: String,
    @SerialName("expires_at")
    val expiresAt: String,
    @SerialName("poll_interval_seconds")
    val pollIntervalSeconds: Int = 3
)
