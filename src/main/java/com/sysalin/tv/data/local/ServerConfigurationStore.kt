package com.sysalin.tv.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.sysalin.tv.domain.model.ServerCapabilities
import com.sysalin.tv.domain.model.ServerConfiguration
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

private val Context.serverConfigurationDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "server_configuration",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)

/**
 * The backend the app talks to: the app's own by default, or a custom server the user connected.
 * This is the one setting every backend client takes its base URL from; the app reads it once
 * at start, so a change applies after a restart.
 */
@Singleton
class ServerConfigurationStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val dataStore = context.serverConfigurationDataStore

    val configuration: Flow<ServerConfiguration> = dataStore.data
        .map { prefs ->
            val backendUrl = prefs[BACKEND_URL]
            if (backendUrl == null) {
                ServerConfiguration()
            } else {
                ServerConfiguration(
                    backendUrl = backendUrl,
                    anonKey = prefs[ANON_KEY] ?: "",
                    capabilities = ServerCapabilities(watchParty = prefs[WATCH_PARTY] ?: false),
                )
            }
        }
        .distinctUntilChanged()

    /** Blocks for the first read; meant for building the clients at start. */
    fun activeConfiguration(): ServerConfiguration = runBlocking { configuration.first() }

    suspend fun save(configuration: ServerConfiguration) {
        dataStore.edit { prefs ->
            prefs[BACKEND_URL] = configuration.backendUrl
            prefs[ANON_KEY] = configuration.anonKey
            prefs[WATCH_PARTY] = configuration.capabilities.watchParty
        }
    }

    /** Back to the app's own backend. */
    suspend fun reset() {
        dataStore.edit { it.clear() }
    }

    private companion object {
        val BACKEND_URL = stringPreferencesKey("backend_url")
        val ANON_KEY = stringPreferencesKey("anon_key")
        val WATCH_PARTY = booleanPreferencesKey("capability_watch_party")
    }
}
