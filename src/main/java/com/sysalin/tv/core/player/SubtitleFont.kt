package com.sysalin.tv.core.player

import kotlinx.serialization.Serializable

/** A subtitle font option. */
@Serializable
data class SubtitleFont(val id: String, val name: String)
