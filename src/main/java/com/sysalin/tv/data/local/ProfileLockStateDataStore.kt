/*
 * Keeps PIN locks in their own preferences file, one key per locked profile. setPin stores a fresh
 * random salt with the SHA-256 hex of "salt:pin". verifyPin splits the stored value at ':' and
 * recomputes the hash with that salt. lockedProfileIds is derived from which keys exist, so
 * clearPin and clearAll unlock simply by removing keys.
 */
package com.sysalin.tv.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import java.security.SecureRandom
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Which profiles are locked by a PIN on this device. Only a salted SHA-256 of each PIN is kept
 * ("profile_lock_<id>" = "salt:hash", both hex).
 */
@Singleton
class ProfileLockStateDataStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Lazy, so the file is opened on first use. This singleton holds the only instance for it.
     */
    private val dataStore: DataStore<Preferences> by lazy {
        PreferenceDataStoreFactory.create(
            scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
            produceFile = { context.preferencesDataStoreFile(FILE) },
        )
    }

    /**
     * Keys whose tail is not an integer are skipped; for example, "profile_lock_7" gives 7.
     */
    val lockedProfileIds: Flow<Set<Int>> by lazy {
        dataStore.data
            .map { prefs ->
                prefs.asMap().keys.map { it.name }
                    .filter { it.startsWith(KEY_PREFIX) }
                    .mapNotNull { it.removePrefix(KEY_PREFIX).toIntOrNull() }
                    .toSet()
            }
            .distinctUntilChanged()
    }

    suspend fun setPin(profileId: Int, pin: String) {
        // 16 random bytes give a 32-character hex salt. Because the salt is new on each call,
        // setting the same PIN twice stores different values.
        val salt = ByteArray(SALT_BYTES).also { SecureRandom().nextBytes(it) }.toHex()
        dataStore.edit { it[key(profileId)] = "$salt:${hash(salt, pin)}" }
    }

    suspend fun clearPin(profileId: Int) {
        dataStore.edit { it.remove(key(profileId)) }
    }

    /** True when the profile has no PIN, or [pin] is its PIN. */
    suspend fun verifyPin(profileId: Int, pin: String): Boolean {
        // No key means the profile is not locked, so every pin passes.
        val stored = dataStore.data.first()[key(profileId)] ?: return true
        val salt = stored.substringBefore(':')
        // The text after the first ':' is the stored hash. It is compared with the hash of the
        // stored salt and the given pin.
        return MessageDigest.isEqual(stored.substringAfter(':').toByteArray(), hash(salt, pin).toByteArray())
    }

    suspend fun clearAll() {
        dataStore.edit { it.clear() }
    }

    private fun key(profileId: Int) = stringPreferencesKey("$KEY_PREFIX$profileId")

    private fun hash(salt: String, pin: String): String =
        MessageDigest.getInstance("SHA-256").digest("$salt:$pin".toByteArray()).toHex()

    /**
     * Each byte gives two lowercase hex digits; for example, byte -1 gives "ff".
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    private companion object {
        const val FILE = "profile_lock_state"
        const val KEY_PREFIX = "profile_lock_"
        const val SALT_BYTES = 16
    }
}
