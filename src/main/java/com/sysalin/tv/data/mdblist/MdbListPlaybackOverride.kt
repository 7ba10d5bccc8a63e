/*
 * Serializable record tying an account's list of playback entries to an optional storage revision.
 */
package com.sysalin.tv.data.mdblist

import kotlinx.serialization.Serializable

@Serializable
internal data class MdbListPlaybackOverride(
    val accountId: Long,
    val storageRevision: String? = null,
    val playback: List<MdbListPlayback>
)
