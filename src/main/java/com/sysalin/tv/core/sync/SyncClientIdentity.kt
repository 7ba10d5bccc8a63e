package com.sysalin.tv.core.sync

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The id of this installation, sent with every sync write, device session and watch party so the
 * backend (and the media servers) can tell this device's own changes from other devices'. Made
 * once, on first use, and kept until the app's data is cleared.
 */
@Singleton
class SyncClientIdentity @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @Volatile
    private var cached: String? = null

    fun currentClientId(): String {
        cached?.let { return it }
        return synchronized(this) {
            cached ?: (preferences.getString(KEY_CLIENT_ID, null)?.takeIf { it.isNotBlank() }
                ?: UUID.randomUUID().toString().also {
                    preferences.edit().putString(KEY_CLIENT_ID, it).apply()
                }).also { cached = it }
        }
    }

    private companion object {
        const val PREFS_NAME = "sync_client_identity"
        const val KEY_CLIENT_ID = "client_id"
    }
}
