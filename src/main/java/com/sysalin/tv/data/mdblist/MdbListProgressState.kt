/*
 * Pairs an optional auth scope with a progress projection, which is empty by default.
 */
package com.sysalin.tv.data.mdblist

data class MdbListProgressState(
    val scope: MdbListAuthScope? = null,
    val projection: MdbListProgressProjection = MdbListProgressProjection.empty
)
