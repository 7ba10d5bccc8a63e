package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// libass is enabled unless explicitly turned off.
internal fun PlayerSettingsDataStore.useLibassFlow(data: Flow<Preferences>): Flow<Boolean> =
    data.map { preferences -> preferences[useLibassKey] ?: true }
