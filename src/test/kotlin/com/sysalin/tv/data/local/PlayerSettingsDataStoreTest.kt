/*
 * Checks how the player settings store turns raw preferences of the active profile into
 * PlayerSettings, and how its setters write them back. writeRaw edits the player_settings file
 * directly, bypassing the store. This lets tests plant out-of-range, unknown, wrong-typed and
 * legacy values before reading playerSettings.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerSettingsDataStoreTest {
    private val profiles = LocalStoreTestProfiles()
    private val store = PlayerSettingsDataStore(profiles.factory, profiles.profileManager)

    /**
     * Opens the same factory file the store reads, keyed by the active profile id and the name
     * player_settings.
     */
    private fun writeRaw(block: (androidx.datastore.preferences.core.MutablePreferences) -> Unit) = runBlocking {
        profiles.factory.get(profiles.profileManager.activeProfileId.value, "player_settings").edit { block(it) }
    }

    @Test
    fun rawSnapshotIsParsedWithClampsFallbacksAndLegacyKeys() = runBlocking {
        writeRaw { prefs ->
            prefs[stringPreferencesKey("player_preference")] = "NOT_A_PLAYER"
            prefs[intPreferencesKey("audio_amplification_db")] = 15
            prefs[intPreferencesKey("subtitle_outline_width")] = 9
            // legacy keys only: chunk size in MB, integer threshold, normalization flag
            prefs[intPreferencesKey("parallel_chunk_size_mb")] = 32
            prefs[intPreferencesKey("next_episode_threshold_percent")] = 98
            prefs[booleanPreferencesKey("downmix_normalization_enabled")] = true
            prefs[stringPreferencesKey("frame_rate_matching_mode")] = "junk"
            prefs[booleanPreferencesKey("frame_rate_matching")] = true
        }
        val settings = store.playerSettings.first()

        // An unknown player name falls back to INTERNAL. Amplification 15 is clamped to 10, and
        // outline width 9 is clamped to 5.
        assertEquals(PlayerPreference.INTERNAL, settings.playerPreference)
        assertEquals(10, settings.audioAmplificationDb)
        assertEquals(5, settings.subtitleStyle.outlineWidth)
        // The legacy chunk size is in MB and is converted to KB, so 32 becomes 32 * 1024 = 32768.
        assertEquals(32 * 1024, settings.parallelChunkSizeKb)
        assertEquals(98f, settings.nextEpisodeThresholdPercent)
        // normalization on means the original audio is not kept; any downmix key turns downmix on
        assertFalse(settings.maintainOriginalAudioOnDownmix)
        assertTrue(settings.downmixEnabled)
        // An unparseable mode string together with the legacy boolean set to true gives
        // START_STOP.
        assertEquals(FrameRateMatchingMode.START_STOP, settings.frameRateMatchingMode)
    }

    @Test
    fun valueOfTheWrongTypeGivesTheDefaultSettings() = runBlocking {
        writeRaw { prefs ->
            prefs[booleanPreferencesKey("skip_silence")] = true
            prefs[stringPreferencesKey("audio_amplification_db")] = "loud"
        }
        // A single key of the wrong type makes the whole snapshot fall back to the defaults, not
        // just that one field.
        assertEquals(PlayerSettings(), store.playerSettings.first())
    }

    @Test
    fun memorySettingsCapConnectionsByNativeMemoryAndDropTheMbKey() = runBlocking {
        writeRaw { it[intPreferencesKey("parallel_chunk_size_mb")] = 64 }
        // Asked for 10 connections and 100 KB chunks, the store keeps 4 connections and 256 KB
        // chunks, and it removes the legacy MB key.
        store.updateMemorySettings(parallelConnectionCount = 10, parallelChunkSizeKb = 100)
        var settings = store.playerSettings.first()
        assertEquals(4, settings.parallelConnectionCount)
        assertEquals(256, settings.parallelChunkSizeKb)
        val raw = profiles.factory.get(profiles.profileManager.activeProfileId.value, "player_settings").data.first()
        assertEquals(null, raw[intPreferencesKey("parallel_chunk_size_mb")])

        // After setBufferEngineEnabled(true), a direct setParallelConnectionCount(10) reads back
        // as 10, without the cap that updateMemorySettings applied.
        store.setBufferEngineEnabled(true)
        store.setParallelConnectionCount(10)
        settings = store.playerSettings.first()
        assertEquals(10, settings.parallelConnectionCount)
    }
}
