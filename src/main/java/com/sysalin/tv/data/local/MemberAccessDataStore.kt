package com.sysalin.tv.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesFactory
import androidx.datastore.preferences.preferencesDataStore

// A corrupted file is replaced with empty preferences.
val Context.memberAccessDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "member_access",
    corruptionHandler = ReplaceFileCorruptionHandler { PreferencesFactory.createEmpty() },
)
