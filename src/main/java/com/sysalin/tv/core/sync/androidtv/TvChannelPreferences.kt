package com.sysalin.tv.core.sync.androidtv

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesFactory

/** Preferences DataStore for TV channel state; a corrupted file is replaced with empty preferences. */
internal val Context.tvChannelDataStore: DataStore<Preferences>
    by preferencesDataStore(
        name = "tv_channel_prefs",
        corruptionHandler = ReplaceFileCorruptionHandler { PreferencesFactory.createEmpty() },
    )
