/*
 * Reads and writes the active profile's player settings through one Preferences flow of the
 * player_settings feature. That flow feeds the full PlayerSettings snapshot and two narrow libass
 * flows, and each of them drops repeated values. The keys are internal fields, so code in the
 * module that is handed this store, as the collector is, can read the same keys the setters write.
 * Every write passes through edit as one transaction on the active profile. The memory setters
 * also pass through applyMemorySettings, and the reset methods remove keys so that the defaults
 * apply again.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow

/**
 * The player settings of the active profile. [playerSettings] parses each snapshot through
 * [PlayerSettingsFlowCollector]; the setters store raw values, and the clamps and legacy-key
 * migrations are applied when a snapshot is read.
 */
@Singleton
class PlayerSettingsDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /**
     * The single source that all three public flows are derived from.
     */
    private val data: Flow<Preferences> = factory.activeProfileData(profileManager, FEATURE)

    /**
     * The flow builder creates a new collector for each subscriber and hands it this flow's
     * emitter and the store, so subscribers never share parsing state. distinctUntilChanged relies
     * on PlayerSettings equality: a write that leaves every parsed value the same, such as storing
     * a value already present, emits nothing.
     */
    val playerSettings: Flow<PlayerSettings> =
        flow { data.collect(PlayerSettingsFlowCollector<Preferences>(this, this@PlayerSettingsDataStore)) }
            .distinctUntilChanged()

    /**
     * A narrow view for consumers that only need the render type; because repeats are dropped,
     * changes to other settings never reach them.
     */
    val libassRenderType: Flow<LibassRenderType> = libassRenderTypeFlow(data).distinctUntilChanged()

    /**
     * Same pattern for the libass switch: it emits only when the resolved Boolean changes.
     */
    val useLibass: Flow<Boolean> = useLibassFlow(data).distinctUntilChanged()

    // Boolean
    internal val allowLargeTargetBufferKey = booleanPreferencesKey("allow_large_target_buffer")
    internal val autoSwitchInternalPlayerOnErrorKey = booleanPreferencesKey("auto_switch_internal_player_on_error")
    internal val bufferBudgetManagedKey = booleanPreferencesKey("buffer_budget_managed")
    internal val bufferEngineEnabledKey = booleanPreferencesKey("buffer_engine_enabled")
    internal val chapterTitleEnabledKey = booleanPreferencesKey("chapter_title_enabled")
    internal val downmixEnabledKey = booleanPreferencesKey("downmix_enabled")
    /**
     * Legacy-named downmix key; none of the setters here writes it.
     */
    internal val downmixNormalizationEnabledLegacyKey = booleanPreferencesKey("downmix_normalization_enabled")
    internal val dv5ToDv81EnabledKey = booleanPreferencesKey("dv5_to_dv81_enabled")
    internal val dv7ToDv81PreserveMappingEnabledKey = booleanPreferencesKey("dv7_to_dv81_preserve_mapping_enabled")
    internal val enableBufferLogsKey = booleanPreferencesKey("enable_buffer_logs")
    internal val enableHttp2Key = booleanPreferencesKey("enable_http2")
    internal val exoChaptersEnabledKey = booleanPreferencesKey("exo_chapters_enabled")
    internal val externalPlayerForwardSubtitlesKey = booleanPreferencesKey("external_player_forward_subtitles")
    internal val externalPlayerSendSkipSegmentsKey = booleanPreferencesKey("external_player_send_skip_segments")
    internal val forceOpticalPassthroughKey = booleanPreferencesKey("force_optical_passthrough")
    /**
     * The legacy on/off form of frame-rate matching. setFrameRateMatchingMode writes
     * frameRateMatchingModeKey instead, and nothing here writes this key.
     */
    internal val frameRateMatchingKey = booleanPreferencesKey("frame_rate_matching")
    /**
     * Legacy-named Dolby Vision 7 key. Like dv7HandlingModeKey, no setter here writes it.
     */
    internal val legacyMapDv7ToHevcKey = booleanPreferencesKey("map_dv7_to_hevc")
    internal val loadingOverlayEnabledKey = booleanPreferencesKey("loading_overlay_enabled")
    internal val maintainOriginalAudioOnDownmixKey = booleanPreferencesKey("maintain_original_audio_on_downmix")
    internal val mpvHi10pGnextSoftwareFallbackEnabledKey = booleanPreferencesKey("mpv_hi10p_gnext_software_fallback_enabled")
    internal val osdClockEnabledKey = booleanPreferencesKey("osd_clock_enabled")
    internal val parallelNetworkEnabledKey = booleanPreferencesKey("parallel_network_enabled")
    internal val parentalGuideEnabledKey = booleanPreferencesKey("parental_guide_enabled")
    internal val pauseOverlayEnabledKey = booleanPreferencesKey("pause_overlay_enabled")
    internal val persistAudioAmplificationKey = booleanPreferencesKey("persist_audio_amplification")
    internal val playbackIssueReportsEnabledKey = booleanPreferencesKey("playback_issue_reports_enabled")
    internal val postPlayRecommendationsEnabledKey = booleanPreferencesKey("post_play_recommendations_enabled")
    internal val preloadNextEpisodeSourcesKey = booleanPreferencesKey("preload_next_episode_sources")
    internal val rememberAudioDelayPerDeviceKey = booleanPreferencesKey("remember_audio_delay_per_device")
    internal val resolutionMatchingEnabledKey = booleanPreferencesKey("resolution_matching_enabled")
    /**
     * Has no setter here, but resetBufferSettingsToDefaults still removes it along with the other
     * buffer keys.
     */
    internal val retainBackBufferFromKeyframeKey = booleanPreferencesKey("retain_back_buffer_from_keyframe")
    internal val showPlayerLoadingStatusKey = booleanPreferencesKey("show_player_loading_status")
    internal val skipIntroEnabledKey = booleanPreferencesKey("skip_intro_enabled")
    internal val skipSilenceKey = booleanPreferencesKey("skip_silence")
    internal val stillWatchingEnabledKey = booleanPreferencesKey("still_watching_enabled")
    internal val streamAutoPlayFallbackOnFailureKey = booleanPreferencesKey("stream_auto_play_fallback_on_failure")
    internal val streamAutoPlayNextEpisodeEnabledKey = booleanPreferencesKey("stream_auto_play_next_episode_enabled")
    internal val streamAutoPlayNextEpisodeFallbackEnabledKey = booleanPreferencesKey("stream_auto_play_next_episode_fallback_enabled")
    internal val streamAutoPlayPreferBingeGroupForNextEpisodeKey = booleanPreferencesKey("stream_auto_play_prefer_binge_group_for_next_episode")
    internal val streamAutoPlayReuseBingeGroupKey = booleanPreferencesKey("stream_auto_play_reuse_binge_group")
    internal val streamReuseLastLinkEnabledKey = booleanPreferencesKey("stream_reuse_last_link_enabled")
    internal val stripHdr10PlusSeiKey = booleanPreferencesKey("strip_hdr10_plus_sei")
    internal val subtitleBoldKey = booleanPreferencesKey("subtitle_bold")
    internal val subtitleHdrDimPlayerControlsKey = booleanPreferencesKey("subtitle_hdr_dim_player_controls")
    internal val subtitleHdrStyleEnabledKey = booleanPreferencesKey("subtitle_hdr_style_enabled")
    internal val subtitleOutlineEnabledKey = booleanPreferencesKey("subtitle_outline_enabled")
    internal val subtitleShadowEnabledKey = booleanPreferencesKey("subtitle_shadow_enabled")
    internal val subtitleShowOnlyPreferredLanguagesKey = booleanPreferencesKey("subtitle_show_only_preferred_languages")
    internal val subtitleStripSdhKey = booleanPreferencesKey("subtitle_strip_sdh")
    internal val subtitleUseForcedSubtitlesKey = booleanPreferencesKey("subtitle_use_forced_subtitles")
    internal val sysalinPerformanceModeEnabledKey = booleanPreferencesKey("sysalin_performance_mode_enabled")
    internal val tunnelingEnabledKey = booleanPreferencesKey("tunneling_enabled")
    internal val useLibassKey = booleanPreferencesKey("use_libass")
    internal val useParallelConnectionsKey = booleanPreferencesKey("use_parallel_connections")
    internal val vodCacheEnabledKey = booleanPreferencesKey("vod_cache_enabled")
    // Int
    internal val audioAmplificationDbKey = intPreferencesKey("audio_amplification_db")
    internal val backBufferDurationMsKey = intPreferencesKey("back_buffer_duration_ms")
    internal val bufferForPlaybackAfterRebufferMsKey = intPreferencesKey("buffer_for_playback_after_rebuffer_ms")
    internal val bufferForPlaybackMsKey = intPreferencesKey("buffer_for_playback_ms")
    internal val centerMixLevelDbKey = intPreferencesKey("center_mix_level_db")
    /**
     * Holds 0, 1 or 2 as described on PlayerSettings.decoderPriority; only 2 lets the downmix
     * switch take effect.
     */
    internal val decoderPriorityKey = intPreferencesKey("decoder_priority")
    internal val dv7LibdoviModeOverrideKey = intPreferencesKey("dv7_libdovi_mode_override")
    internal val maxBufferMsKey = intPreferencesKey("max_buffer_ms")
    internal val minBufferMsKey = intPreferencesKey("min_buffer_ms")
    /**
     * Integer, legacy-named forms of the next-episode thresholds. The setters write the _float
     * keys, and the distinct names let an integer and a float for the same threshold both be
     * present.
     */
    internal val nextEpisodeThresholdMinutesBeforeEndLegacyKey = intPreferencesKey("next_episode_threshold_minutes_before_end")
    internal val nextEpisodeThresholdPercentLegacyKey = intPreferencesKey("next_episode_threshold_percent")
    internal val parallelChunkSizeKbKey = intPreferencesKey("parallel_chunk_size_kb")
    /**
     * Chunk size in MB. Nothing here writes it, and resetNetworkSettingsToDefaults removes it
     * together with the KB key.
     */
    internal val parallelChunkSizeMbKey = intPreferencesKey("parallel_chunk_size_mb")
    internal val parallelConnectionCountKey = intPreferencesKey("parallel_connection_count")
    internal val postPlayMovieThresholdPercentKey = intPreferencesKey("post_play_movie_threshold_percent")
    internal val resizeModeKey = intPreferencesKey("resize_mode")
    internal val stillWatchingEpisodeThresholdKey = intPreferencesKey("still_watching_episode_threshold")
    internal val streamAutoPlayFallbackMaxSourcesKey = intPreferencesKey("stream_auto_play_fallback_max_sources")
    internal val streamAutoPlayFallbackStartupTimeoutSecondsKey = intPreferencesKey("stream_auto_play_fallback_startup_timeout_seconds")
    /**
     * Holds raw seconds, so a stored -1 stays in the store;
     * PlayerSettings.applyLegacyTimeoutSentinelMigration maps it to 0.
     */
    internal val streamAutoPlayTimeoutSecondsKey = intPreferencesKey("stream_auto_play_timeout_seconds")
    internal val streamReuseLastLinkCacheHoursKey = intPreferencesKey("stream_reuse_last_link_cache_hours")
    internal val subtitleBackgroundColorKey = intPreferencesKey("subtitle_background_color")
    internal val subtitleBackgroundRadiusKey = intPreferencesKey("subtitle_background_radius")
    internal val subtitleHdrBrightnessKey = intPreferencesKey("subtitle_hdr_brightness")
    internal val subtitleHdrTextColorKey = intPreferencesKey("subtitle_hdr_text_color")
    internal val subtitleOutlineColorKey = intPreferencesKey("subtitle_outline_color")
    internal val subtitleOutlineWidthKey = intPreferencesKey("subtitle_outline_width")
    internal val subtitleShadowOpacityKey = intPreferencesKey("subtitle_shadow_opacity")
    internal val subtitleShadowSizeKey = intPreferencesKey("subtitle_shadow_size")
    internal val subtitleSizeKey = intPreferencesKey("subtitle_size")
    internal val subtitleTextColorKey = intPreferencesKey("subtitle_text_color")
    internal val subtitleVerticalOffsetKey = intPreferencesKey("subtitle_vertical_offset")
    /**
     * Written only through updateMemorySettings, so a new target size passes through
     * applyMemorySettings before it is stored.
     */
    internal val targetBufferSizeMbKey = intPreferencesKey("target_buffer_size_mb")
    internal val vodCacheSizeMbKey = intPreferencesKey("vod_cache_size_mb")
    // Float
    internal val nextEpisodeThresholdMinutesBeforeEndKey = floatPreferencesKey("next_episode_threshold_minutes_before_end_float")
    internal val nextEpisodeThresholdPercentKey = floatPreferencesKey("next_episode_threshold_percent_float")
    // String
    internal val audioOutputChannelsKey = stringPreferencesKey("audio_output_channels")
    internal val dv7HandlingModeKey = stringPreferencesKey("dv7_handling_mode")
    internal val downmixLfeLevelKey = stringPreferencesKey("downmix_lfe_level")
    internal val frameRateMatchingModeKey = stringPreferencesKey("frame_rate_matching_mode")
    internal val internalPlayerEngineKey = stringPreferencesKey("internal_player_engine")
    internal val libassRenderModeKey = stringPreferencesKey("libass_render_mode")
    internal val libassRenderScaleKey = stringPreferencesKey("libass_render_scale")
    internal val libassRenderTypeKey = stringPreferencesKey("libass_render_type")
    internal val mpvHardwareDecodeModeKey = stringPreferencesKey("mpv_hardware_decode_mode")
    internal val nextEpisodeThresholdModeKey = stringPreferencesKey("next_episode_threshold_mode")
    internal val nightModeKey = stringPreferencesKey("night_mode")
    internal val playerPreferenceKey = stringPreferencesKey("player_preference")
    internal val preferredAudioLanguageKey = stringPreferencesKey("preferred_audio_language")
    /**
     * The one audio-language key that may be absent: setSecondaryPreferredAudioLanguage removes it
     * on null.
     */
    internal val secondaryPreferredAudioLanguageKey = stringPreferencesKey("secondary_preferred_audio_language")
    internal val streamAutoPlayModeKey = stringPreferencesKey("stream_auto_play_mode")
    internal val streamAutoPlayRegexKey = stringPreferencesKey("stream_auto_play_regex")
    internal val streamAutoPlaySourceKey = stringPreferencesKey("stream_auto_play_source")
    internal val subtitleFontIdKey = stringPreferencesKey("subtitle_font_id")
    internal val subtitleOrganizationModeKey = stringPreferencesKey("subtitle_organization_mode")
    /**
     * May hold a code, "device" or the legacy "forced"; resolveSubtitlePreferredLanguage turns
     * each of these into a concrete code.
     */
    internal val subtitlePreferredLanguageKey = stringPreferencesKey("subtitle_preferred_language")
    internal val subtitleSecondaryLanguageKey = stringPreferencesKey("subtitle_secondary_language")
    internal val vodCacheSizeModeKey = stringPreferencesKey("vod_cache_size_mode")
    // Set<String>
    internal val autoSkipSegmentTypesKey = stringSetPreferencesKey("auto_skip_segment_types")
    /**
     * The chosen addons and plugins are stored as whole sets, and each setter replaces its set.
     */
    internal val streamAutoPlaySelectedAddonsKey = stringSetPreferencesKey("stream_auto_play_selected_addons")
    internal val streamAutoPlaySelectedPluginsKey = stringSetPreferencesKey("stream_auto_play_selected_plugins")

    /**
     * Native memory lifts the parallel-connection cap from 4 to 16. It is in use while the buffer
     * engine, which keeps its buffers off the Java heap, is on.
     */
    internal fun isNativeMemoryActive(preferences: Preferences): Boolean =
        preferences[bufferEngineEnabledKey] == true

    /** Rounds to the nearest half and clamps, so 97.3 gives 97.5 and 101 gives 100. */
    internal fun normalizeHalfStep(value: Float, min: Float, max: Float): Float =
        (Math.round(value * 2f) / 2f).coerceIn(min, max)

    /** Trimmed and lower-cased; a blank code means the device language ("device"). */
    internal fun normalizeSelectableLanguageCode(code: String): String =
        code.trim().lowercase(Locale.ROOT).ifBlank { DEVICE_LANGUAGE }

    /** Like [normalizeSelectableLanguageCode], but "none" or a blank code means no second language. */
    internal fun normalizeSecondaryAudioLanguageCode(code: String): String? =
        code.takeIf { it.isNotBlank() }
            ?.let(::normalizeSelectableLanguageCode)
            ?.takeUnless { it == NO_LANGUAGE }

    /**
     * valueOf throws for any string that is not an exact entry name, and runCatching turns that
     * into AUTO_SAFE. So an absent, misspelled or lower-case name reads as AUTO_SAFE.
     */
    internal fun parseMpvHardwareDecodeMode(raw: String?): MpvHardwareDecodeMode =
        raw?.let { runCatching { MpvHardwareDecodeMode.valueOf(it) }.getOrNull() }
            ?: MpvHardwareDecodeMode.AUTO_SAFE

    /**
     * Same pattern: any string that is not exactly an entry name gives BY_LANGUAGE.
     */
    internal fun parseSubtitleOrganizationMode(raw: String?): SubtitleOrganizationMode =
        raw?.let { runCatching { SubtitleOrganizationMode.valueOf(it) }.getOrNull() }
            ?: SubtitleOrganizationMode.BY_LANGUAGE

    /**
     * An absent or "device" choice resolves to the device language and is flagged as the system
     * default. The legacy "forced" choice is no language: it takes the secondary language when
     * that is a real one, else the device language.
     */
    internal fun resolveSubtitlePreferredLanguage(
        rawLanguage: String?,
        rawSecondaryLanguage: String?,
    ): SubtitleLanguageSelection {
        // Null when nothing is stored. Otherwise the value is normalized, so " EN " becomes "en"
        // and a blank string becomes "device".
        val preferred = rawLanguage?.let(::normalizeSelectableLanguageCode)
        // Example: a preferred "forced" with secondary "FR" gives "fr". With secondary "none",
        // "forced" or nothing it gives null, which falls through to the device language below.
        val chosen = if (preferred == FORCED_LANGUAGE) {
            rawSecondaryLanguage?.let(::normalizeSelectableLanguageCode)
                ?.takeUnless { it == FORCED_LANGUAGE || it == NO_LANGUAGE }
        } else {
            preferred
        }
        // The device language is looked up on every call, so a profile left on the default follows
        // a later change of the device locale without any write.
        return if (chosen == null || chosen == DEVICE_LANGUAGE) {
            SubtitleLanguageSelection(deviceLanguageCode(), isSystemDefault = true)
        } else {
            // An explicit choice, already normalized. It counts as not the system default even
            // when it equals the device's own language.
            SubtitleLanguageSelection(chosen, isSystemDefault = false)
        }
    }

    /**
     * languageCode comes normalized from both branches; isSystemDefault tells a device-driven pick
     * from an explicit one.
     */
    internal data class SubtitleLanguageSelection(val languageCode: String, val isSystemDefault: Boolean)

    /**
     * Every write goes through here. The transform runs inside one editActiveProfile call, so all
     * the changes it makes land together in the same profile.
     */
    private suspend fun edit(transform: suspend (MutablePreferences) -> Unit) {
        factory.editActiveProfile(profileManager, FEATURE, transform)
    }

    /**
     * Writes even when the value is already stored; the read flows then drop the identical
     * snapshot.
     */
    private suspend fun <T> set(key: Preferences.Key<T>, value: T) = edit { it[key] = value }

    /**
     * Null removes the key instead of storing a marker, so reads see the same absence as before
     * any choice was made.
     */
    private suspend fun <T> setOrRemove(key: Preferences.Key<T>, value: T?) =
        edit { if (value == null) it.remove(key) else it[key] = value }

    /** Only the arguments given are written; see [applyMemorySettings] for the clamps. */
    suspend fun updateMemorySettings(
        targetBufferSizeMb: Int? = null,
        useParallelConnections: Boolean? = null,
        parallelConnectionCount: Int? = null,
        parallelChunkSizeKb: Int? = null,
    ) = edit { applyMemorySettings(it, targetBufferSizeMb, useParallelConnections, parallelConnectionCount, parallelChunkSizeKb) }

    /**
     * These four go through updateMemorySettings. Unlike the plain setters below, each value
     * passes applyMemorySettings' clamps, and the other three memory values stay untouched because
     * they are passed as null.
     */
    suspend fun setBufferTargetSizeMb(value: Int) = updateMemorySettings(targetBufferSizeMb = value)
    suspend fun setUseParallelConnections(value: Boolean) = updateMemorySettings(useParallelConnections = value)
    suspend fun setParallelConnectionCount(value: Int) = updateMemorySettings(parallelConnectionCount = value)
    suspend fun setParallelChunkSizeKb(value: Int) = updateMemorySettings(parallelChunkSizeKb = value)

    /**
     * Buffer durations are stored as given, with no range check and no check of their order
     * against each other. resetBufferSettingsToDefaults removes all of them.
     */
    suspend fun setBufferMinBufferMs(value: Int) = set(minBufferMsKey, value)
    suspend fun setBufferMaxBufferMs(value: Int) = set(maxBufferMsKey, value)
    suspend fun setBufferForPlaybackMs(value: Int) = set(bufferForPlaybackMsKey, value)
    suspend fun setBufferForPlaybackAfterRebufferMs(value: Int) = set(bufferForPlaybackAfterRebufferMsKey, value)
    suspend fun setBufferBackBufferDurationMs(value: Int) = set(backBufferDurationMsKey, value)
    /**
     * Turning the engine on or off changes what isNativeMemoryActive reports, but it does not
     * rewrite a connection count that is already stored.
     */
    suspend fun setBufferEngineEnabled(value: Boolean) = set(bufferEngineEnabledKey, value)
    suspend fun setBufferBudgetManaged(value: Boolean) = set(bufferBudgetManagedKey, value)
    suspend fun setAllowLargeTargetBuffer(value: Boolean) = set(allowLargeTargetBufferKey, value)
    suspend fun setVodCacheEnabled(value: Boolean) = set(vodCacheEnabledKey, value)
    suspend fun setVodCacheSizeMb(value: Int) = set(vodCacheSizeMbKey, value)
    /**
     * Stored by entry name, like the other enum setters that use name.
     */
    suspend fun setVodCacheSizeMode(value: VodCacheSizeMode) = set(vodCacheSizeModeKey, value.name)
    /**
     * Stored raw. PlayerSettings treats only 2 as putting the app's decoders first, which
     * downmixing needs.
     */
    suspend fun setDecoderPriority(value: Int) = set(decoderPriorityKey, value)
    suspend fun setSysalinPerformanceModeEnabled(value: Boolean) = set(sysalinPerformanceModeEnabledKey, value)

    /**
     * resetSubtitleAppearance removes this value and the other look values down to the font.
     */
    suspend fun setSubtitleSize(value: Int) = set(subtitleSizeKey, value)
    suspend fun setSubtitleVerticalOffset(value: Int) = set(subtitleVerticalOffsetKey, value)
    suspend fun setSubtitleBold(value: Boolean) = set(subtitleBoldKey, value)
    suspend fun setSubtitleTextColor(value: Int) = set(subtitleTextColorKey, value)
    suspend fun setSubtitleBackgroundColor(value: Int) = set(subtitleBackgroundColorKey, value)
    suspend fun setSubtitleBackgroundRadius(value: Int) = set(subtitleBackgroundRadiusKey, value)
    suspend fun setSubtitleOutlineEnabled(value: Boolean) = set(subtitleOutlineEnabledKey, value)
    suspend fun setSubtitleOutlineColor(value: Int) = set(subtitleOutlineColorKey, value)
    suspend fun setSubtitleOutlineWidth(value: Int) = set(subtitleOutlineWidthKey, value)
    suspend fun setSubtitleShadowEnabled(value: Boolean) = set(subtitleShadowEnabledKey, value)
    suspend fun setSubtitleShadowOpacity(value: Int) = set(subtitleShadowOpacityKey, value)
    suspend fun setSubtitleShadowSize(value: Int) = set(subtitleShadowSizeKey, value)
    /**
     * These four HDR subtitle values are not among the keys that resetSubtitleAppearance removes,
     * so they survive a reset.
     */
    suspend fun setSubtitleHdrStyleEnabled(value: Boolean) = set(subtitleHdrStyleEnabledKey, value)
    suspend fun setSubtitleHdrTextColor(value: Int) = set(subtitleHdrTextColorKey, value)
    suspend fun setSubtitleHdrBrightness(value: Int) = set(subtitleHdrBrightnessKey, value)
    suspend fun setSubtitleHdrDimPlayerControls(value: Boolean) = set(subtitleHdrDimPlayerControlsKey, value)
    suspend fun setSubtitleFontId(value: String) = set(subtitleFontIdKey, value)
    /**
     * Like the language keys, the preferred-only, SDH and forced filters are kept by
     * resetSubtitleAppearance.
     */
    suspend fun setSubtitleShowOnlyPreferredLanguages(value: Boolean) = set(subtitleShowOnlyPreferredLanguagesKey, value)
    suspend fun setSubtitleStripSdh(value: Boolean) = set(subtitleStripSdhKey, value)
    suspend fun setUseForcedSubtitles(value: Boolean) = set(subtitleUseForcedSubtitlesKey, value)
    /**
     * Stored raw, so "device", a blank string or the legacy "forced" may be written;
     * resolveSubtitlePreferredLanguage sorts them out.
     */
    suspend fun setSubtitlePreferredLanguage(value: String) = set(subtitlePreferredLanguageKey, value)
    /**
     * Null removes the key. resolveSubtitlePreferredLanguage looks at this value only when the
     * preferred language is "forced".
     */
    suspend fun setSubtitleSecondaryLanguage(value: String?) = setOrRemove(subtitleSecondaryLanguageKey, value)
    suspend fun setUseLibass(value: Boolean) = set(useLibassKey, value)
    /**
     * Stored by entry name, the form that LibassRenderMode.fromStoredString matches; an unknown
     * name resolves to OVERLAY.
     */
    suspend fun setLibassRenderMode(value: LibassRenderMode) = set(libassRenderModeKey, value.name)
    suspend fun setLibassRenderScale(value: LibassRenderScale) = set(libassRenderScaleKey, value.name)

    suspend fun setPreferredAudioLanguage(value: String) = set(preferredAudioLanguageKey, value)
    /**
     * normalizeSecondaryAudioLanguageCode checks for blanks before normalizing, so " " gives null
     * rather than "device". "None " is trimmed and lower-cased to "none", which also gives null.
     */
    suspend fun setSecondaryPreferredAudioLanguage(value: String?) = setOrRemove(secondaryPreferredAudioLanguageKey, value)
    suspend fun setSkipSilence(value: Boolean) = set(skipSilenceKey, value)
    /**
     * NightMode, AudioOutputChannels and DownmixLfeLevel store their settingValue rather than the
     * entry name.
     */
    suspend fun setNightMode(value: NightMode) = set(nightModeKey, value.settingValue)
    suspend fun setRememberAudioDelayPerDevice(value: Boolean) = set(rememberAudioDelayPerDeviceKey, value)
    /**
     * Takes effect only while decoder priority is 2; see PlayerSettings.effectiveDownmixEnabled.
     */
    suspend fun setDownmixEnabled(value: Boolean) = set(downmixEnabledKey, value)
    suspend fun setAudioOutputChannels(value: AudioOutputChannels) = set(audioOutputChannelsKey, value.settingValue)
    suspend fun setMaintainOriginalAudioOnDownmix(value: Boolean) = set(maintainOriginalAudioOnDownmixKey, value)
    suspend fun setDownmixLfeLevel(value: DownmixLfeLevel) = set(downmixLfeLevelKey, value.settingValue)
    /**
     * Stored as asked; PlayerSettings.effectiveTunnelingEnabled turns it off while an effective
     * downmix is on.
     */
    suspend fun setTunnelingEnabled(value: Boolean) = set(tunnelingEnabledKey, value)
    suspend fun setForceOpticalPassthrough(value: Boolean) = set(forceOpticalPassthroughKey, value)

    suspend fun setPlayerPreference(value: PlayerPreference) = set(playerPreferenceKey, value.name)
    suspend fun setInternalPlayerEngine(value: InternalPlayerEngine) = set(internalPlayerEngineKey, value.name)

    suspend fun setFrameRateMatchingMode(value: FrameRateMatchingMode) = set(frameRateMatchingModeKey, value.name)
    suspend fun setResolutionMatchingEnabled(value: Boolean) = set(resolutionMatchingEnabledKey, value)
    suspend fun setDv5ToDv81Enabled(value: Boolean) = set(dv5ToDv81EnabledKey, value)
    suspend fun setDv7ToDv81PreserveMappingEnabled(value: Boolean) = set(dv7ToDv81PreserveMappingEnabledKey, value)
    suspend fun setMpvHi10pGnextSoftwareFallbackEnabled(value: Boolean) = set(mpvHi10pGnextSoftwareFallbackEnabledKey, value)
    suspend fun setStripHdr10PlusSei(value: Boolean) = set(stripHdr10PlusSeiKey, value)
    suspend fun setChapterTitleEnabled(value: Boolean) = set(chapterTitleEnabledKey, value)
    suspend fun setExoChaptersEnabled(value: Boolean) = set(exoChaptersEnabledKey, value)
    suspend fun setLoadingOverlayEnabled(value: Boolean) = set(loadingOverlayEnabledKey, value)
    suspend fun setShowPlayerLoadingStatus(value: Boolean) = set(showPlayerLoadingStatusKey, value)
    suspend fun setOsdClockEnabled(value: Boolean) = set(osdClockEnabledKey, value)
    suspend fun setPauseOverlayEnabled(value: Boolean) = set(pauseOverlayEnabledKey, value)
    suspend fun setParentalGuideEnabled(value: Boolean) = set(parentalGuideEnabledKey, value)
    suspend fun setPlaybackIssueReportsEnabled(value: Boolean) = set(playbackIssueReportsEnabledKey, value)
    /**
     * The read and the write happen inside one edit, so two quick toggles of different types
     * cannot overwrite each other. Set arithmetic makes repeats harmless: adding a type already
     * present or removing an absent one leaves the set as it was.
     */
    suspend fun setAutoSkipSegmentTypeEnabled(type: AutoSkipSegmentType, enabled: Boolean) = edit { prefs ->
        val current = prefs[autoSkipSegmentTypesKey].orEmpty()
        prefs[autoSkipSegmentTypesKey] = if (enabled) current + type.storedValue else current - type.storedValue
    }

    suspend fun setStreamAutoPlayMode(value: StreamAutoPlayMode) = set(streamAutoPlayModeKey, value.name)
    suspend fun setStreamAutoPlaySource(value: StreamAutoPlaySource) = set(streamAutoPlaySourceKey, value.name)
    suspend fun setStreamAutoPlaySelectedAddons(value: Set<String>) = set(streamAutoPlaySelectedAddonsKey, value)
    suspend fun setStreamAutoPlaySelectedPlugins(value: Set<String>) = set(streamAutoPlaySelectedPluginsKey, value)
    suspend fun setStreamAutoPlayRegex(value: String) = set(streamAutoPlayRegexKey, value)
    suspend fun setStreamAutoPlayTimeoutSeconds(value: Int) = set(streamAutoPlayTimeoutSecondsKey, value)
    suspend fun setStreamAutoPlayFallbackOnFailure(value: Boolean) = set(streamAutoPlayFallbackOnFailureKey, value)
    suspend fun setStreamAutoPlayFallbackMaxSources(value: Int) = set(streamAutoPlayFallbackMaxSourcesKey, value)
    suspend fun setStreamAutoPlayFallbackStartupTimeoutSeconds(value: Int) = set(streamAutoPlayFallbackStartupTimeoutSecondsKey, value)
    suspend fun setStreamAutoPlayNextEpisodeEnabled(value: Boolean) = set(streamAutoPlayNextEpisodeEnabledKey, value)
    suspend fun setStreamAutoPlayNextEpisodeFallbackEnabled(value: Boolean) = set(streamAutoPlayNextEpisodeFallbackEnabledKey, value)
    suspend fun setStreamAutoPlayPreferBingeGroupForNextEpisode(value: Boolean) = set(streamAutoPlayPreferBingeGroupForNextEpisodeKey, value)
    suspend fun setStreamAutoPlayReuseBingeGroup(value: Boolean) = set(streamAutoPlayReuseBingeGroupKey, value)
    suspend fun setStreamReuseLastLinkEnabled(value: Boolean) = set(streamReuseLastLinkEnabledKey, value)
    suspend fun setStreamReuseLastLinkCacheHours(value: Int) = set(streamReuseLastLinkCacheHoursKey, value)
    suspend fun setPreloadNextEpisodeSources(value: Boolean) = set(preloadNextEpisodeSourcesKey, value)
    suspend fun setPostPlayRecommendationsEnabled(value: Boolean) = set(postPlayRecommendationsEnabledKey, value)
    suspend fun setPostPlayMovieThresholdPercent(value: Int) = set(postPlayMovieThresholdPercentKey, value)
    suspend fun setStillWatchingEnabled(value: Boolean) = set(stillWatchingEnabledKey, value)
    suspend fun setStillWatchingEpisodeThreshold(value: Int) = set(stillWatchingEpisodeThresholdKey, value)
    /**
     * Only the mode is written; both threshold values stay stored whichever mode is chosen.
     */
    suspend fun setNextEpisodeThresholdMode(value: NextEpisodeThresholdMode) = set(nextEpisodeThresholdModeKey, value.name)
    /**
     * The threshold setters write the _float keys; the legacy integer keys are never written here.
     */
    suspend fun setNextEpisodeThresholdPercent(value: Float) = set(nextEpisodeThresholdPercentKey, value)
    suspend fun setNextEpisodeThresholdMinutesBeforeEnd(value: Float) = set(nextEpisodeThresholdMinutesBeforeEndKey, value)

    /** The parallel-connection settings and HTTP/2 go back to their defaults. */
    suspend fun resetNetworkSettingsToDefaults() = edit { prefs ->
        listOf(useParallelConnectionsKey, parallelNetworkEnabledKey, enableHttp2Key).forEach(prefs::remove)
        // The chunk size is removed in both its KB and MB forms, so no stored chunk size of either
        // unit remains.
        listOf(parallelConnectionCountKey, parallelChunkSizeKbKey, parallelChunkSizeMbKey).forEach(prefs::remove)
    }

    /**
     * Removes the buffer durations and the target size, so each one falls back to its default when
     * read.
     */
    suspend fun resetBufferSettingsToDefaults() = edit { prefs ->
        listOf(minBufferMsKey, maxBufferMsKey, bufferForPlaybackMsKey, bufferForPlaybackAfterRebufferMsKey,
            targetBufferSizeMbKey, backBufferDurationMsKey).forEach(prefs::remove)
        // Removed even though no setter here writes it, so a stored value does not outlive the
        // reset.
        prefs.remove(retainBackBufferFromKeyframeKey)
    }

    /** Look only: the language choices stay. */
    suspend fun resetSubtitleAppearance() = edit { prefs ->
        listOf(subtitleSizeKey, subtitleVerticalOffsetKey, subtitleTextColorKey, subtitleBackgroundColorKey,
            subtitleBackgroundRadiusKey, subtitleOutlineColorKey, subtitleOutlineWidthKey, subtitleShadowOpacityKey,
            subtitleShadowSizeKey).forEach(prefs::remove)
        listOf(subtitleBoldKey, subtitleOutlineEnabledKey, subtitleShadowEnabledKey).forEach(prefs::remove)
        // The font choice counts as appearance and is reset with the rest.
        prefs.remove(subtitleFontIdKey)
    }

    /**
     * Reads Locale.getDefault().language at call time, for example "en". An empty language, as
     * with Locale.ROOT, normalizes to "device".
     */
    private fun deviceLanguageCode(): String =
        normalizeSelectableLanguageCode(Locale.getDefault().language)

    private companion object {
        // The feature name passed to every read and write of this store.
        const val FEATURE = "player_settings"
        // Marks following the device language; it is both a storable choice and what a blank code
        // normalizes to.
        const val DEVICE_LANGUAGE = "device"
        // Means no language. normalizeSecondaryAudioLanguageCode and the "forced" fallback both
        // treat it as absent.
        const val NO_LANGUAGE = "none"
        // A legacy preferred-subtitle choice that is not a language;
        // resolveSubtitlePreferredLanguage replaces it with the secondary language or the device
        // language.
        const val FORCED_LANGUAGE = "forced"
    }
}
