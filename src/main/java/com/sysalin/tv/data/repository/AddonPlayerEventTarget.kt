/*
 * Pairs a type string with a video id as an immutable value compared by field equality.
 */
package com.sysalin.tv.data.repository

data class AddonPlayerEventTarget(
    val type: String,
    val videoId: String
)
