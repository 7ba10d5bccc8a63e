/*
 * Turns each emitted preferences snapshot into a LibassRenderType by matching the stored constant
 * name.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Missing or unknown stored values fall back to OVERLAY_OPEN_GL.
internal fun PlayerSettingsDataStore.libassRenderTypeFlow(data: Flow<Preferences>): Flow<LibassRenderType> =
    data.map { preferences ->
        preferences[libassRenderTypeKey]?.let {
            // valueOf throws for a name matching no constant; catching it keeps the flow emitting
            // a default instead of failing collectors.
            try {
                LibassRenderType.valueOf(it)
            } catch (e: Exception) {
                LibassRenderType.OVERLAY_OPEN_GL
            }
        } ?: LibassRenderType.OVERLAY_OPEN_GL
    }
