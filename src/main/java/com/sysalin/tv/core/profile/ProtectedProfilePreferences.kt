/*
 * Stores one secret string per profile in a private preferences file, sealed with AES-GCM under a
 * 256-bit Android Keystore key that secretKey creates on first use. write encrypts the value and
 * stores the IV followed by the ciphertext as Base64 under "profile_<id>". read splits that back
 * apart and decrypts it, turning any decoding or crypto failure into null. clear wipes the file
 * first and then deletes the key.
 */
package com.sysalin.tv.core.profile

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.io.IOException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * One encrypted string per profile in the private preferences file [prefsName]. Values are
 * sealed with AES-GCM under the Android Keystore key [keyAlias], so the file alone does not give
 * them away.
 */
class ProtectedProfilePreferences(
    context: Context,
    prefsName: String,
    private val keyAlias: String,
) {
    private val preferences = context.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    /** Null when nothing is stored for the profile, or when the key can no longer open it. */
    fun read(profileId: Int): String? {
        // A missing entry returns null before any Keystore work is done.
        val sealed = preferences.getString(keyFor(profileId), null) ?: return null
        return try {
            val bytes = Base64.decode(sealed, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // The first IV_SIZE (12) bytes are the IV that write put in front; GCM also checks the
            // 128-bit tag, so an altered or cut value fails in doFinal instead of giving wrong
            // text.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
            String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
        } catch (e: java.security.GeneralSecurityException) {
            // Covers a tag mismatch, and a value sealed under a key that has since been deleted
            // and replaced by a new one.
            null
        } catch (e: IllegalArgumentException) {
            // Thrown for Base64 that cannot be decoded, and for a sealed value shorter than 12
            // bytes, which cannot hold an IV.
            null
        }
    }

    fun write(profileId: Int, value: String) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed, so the Keystore cipher generates a fresh random one on each call;
        // cipher.iv reads it back.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        // Layout is the 12-byte IV, then the ciphertext with its 16-byte tag; a 5-byte value gives
        // 33 bytes, which is 44 Base64 characters.
        val sealed = cipher.iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        // apply writes to disk asynchronously, so a failed disk write is not reported to the
        // caller.
        preferences.edit().putString(keyFor(profileId), Base64.encodeToString(sealed, Base64.NO_WRAP)).apply()
    }

    /** Drops every profile's value and the key itself. */
    @Throws(IOException::class)
    fun clear() {
        // commit reports failure, so the key is kept whenever the values could not be wiped.
        if (!preferences.edit().clear().commit()) throw IOException("Could not clear protected preferences")
        try {
            keyStore().deleteEntry(keyAlias)
        } catch (e: java.security.GeneralSecurityException) {
            throw IOException("Could not delete key $keyAlias", e)
        }
    }

    private fun keyFor(profileId: Int) = "profile_$profileId"

    /**
     * The AndroidKeyStore must be loaded before it can be queried.
     */
    private fun keyStore(): KeyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

    private fun secretKey(): SecretKey {
        (keyStore().getKey(keyAlias, null) as? SecretKey)?.let { return it }
        // Only reached when no key exists under keyAlias; the new key is limited to GCM without
        // padding, which matches TRANSFORMATION.
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
        generator.init(
            KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build()
        )
        return generator.generateKey()
    }

    private companion object {
        const val ANDROID_KEY_STORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
