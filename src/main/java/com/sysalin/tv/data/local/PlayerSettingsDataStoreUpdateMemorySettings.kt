/*
 * Writes optional memory and connection settings into a preferences edit, clamping each given
 * value and leaving null ones untouched.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun PlayerSettingsDataStore.applyMemorySettings(
        preferences: MutablePreferences,
        targetBufferSizeMb: Int?,
        useParallelConnections: Boolean?,
        parallelConnectionCount: Int?,
        parallelChunkSizeKb: Int?,
)
{
    targetBufferSizeMb?.let { preferences[targetBufferSizeMbKey] = it.coerceAtLeast(0) }
    useParallelConnections?.let { preferences[useParallelConnectionsKey] = it }
    parallelConnectionCount?.let {
        // The cap reads the preferences being edited, e.g. 10 stays 10 with native memory active,
        // else becomes 4.
        val upper = if (isNativeMemoryActive(preferences)) 16 else 4
        preferences[parallelConnectionCountKey] = it.coerceIn(2, upper)
    }
    parallelChunkSizeKb?.let {
        // Out-of-range values clamp, e.g. 100 becomes 256; the MB key is removed so only the KB
        // form remains stored.
        preferences[parallelChunkSizeKbKey] = it.coerceIn(256, 131072)
        preferences.remove(parallelChunkSizeMbKey)
    }
}
