/*
 * Turns each Preferences snapshot from a DataStore flow into one complete PlayerSettings value and
 * hands it to a downstream collector. The class is generic over T only so it can act as a
 * FlowCollector<T>; emit casts every value to Preferences, so it must receive only preference
 * snapshots. Each setting is read through a key exposed by PlayerSettingsDataStore, given a
 * default when absent, and often clamped to a range or taken from an older key. The dataStore also
 * supplies the language, mode and native-memory helpers. A ClassCastException during parsing
 * replaces the whole result with PlayerSettings().
 */
package com.sysalin.tv.data.local

import android.os.Build
import android.util.Log

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds the downstream collector that receives the built settings and the dataStore whose keys and
 * helpers drive parsing; it keeps no state between emissions, so every snapshot is parsed from
 * scratch.
 */
class PlayerSettingsFlowCollector<T>(
    private val downstream: FlowCollector<PlayerSettings>,
    private val dataStore: PlayerSettingsDataStore
) : FlowCollector<T> {
    /**
     * Suspends until downstream.emit returns, so under normal Flow semantics the upstream does not
     * deliver the next snapshot before the current settings have been consumed.
     */
    override suspend fun emit(value: T) {
        // Unknown enum names fall back to their defaults; a stored value of the
        // wrong type falls back to the default settings as a whole.
        val preferences = value as Preferences
        // The try is an expression: the PlayerSettings constructor call at its end becomes
        // settings, and the catch branch supplies the alternative value.
        val settings = try {
            // Enum pattern used throughout: a missing key and an unrecognised name end at the same
            // default, e.g. a stored name that PlayerPreference lacks makes valueOf throw
            // IllegalArgumentException, which runCatching turns into INTERNAL.
            val playerPreference = preferences[dataStore.playerPreferenceKey]
                ?.let { raw -> runCatching { PlayerPreference.valueOf(raw) }.getOrDefault(PlayerPreference.INTERNAL) }
                ?: PlayerPreference.INTERNAL
            val internalPlayerEngine = preferences[dataStore.internalPlayerEngineKey]
                ?.let { raw -> runCatching { InternalPlayerEngine.valueOf(raw) }.getOrDefault(InternalPlayerEngine.EXOPLAYER) }
                ?: InternalPlayerEngine.EXOPLAYER
            val autoSwitchInternalPlayerOnError = preferences[dataStore.autoSwitchInternalPlayerOnErrorKey] ?: false
            val useLibass = preferences[dataStore.useLibassKey] ?: true
            // Same fallback as the runCatching form above, written with try/catch; catching
            // Exception covers the IllegalArgumentException that valueOf throws for an unknown
            // name.
            val libassRenderType = preferences[dataStore.libassRenderTypeKey]
                ?.let { raw ->
                    try {
                        LibassRenderType.valueOf(raw)
                    } catch (e: Exception) {
                        LibassRenderType.OVERLAY_OPEN_GL
                    }
                }
                ?: LibassRenderType.OVERLAY_OPEN_GL
            val libassRenderScale = preferences[dataStore.libassRenderScaleKey]
                ?.let { raw ->
                    try {
                        LibassRenderScale.valueOf(raw)
                    } catch (e: Exception) {
                        LibassRenderScale.FULL
                    }
                }
                ?: LibassRenderScale.FULL
            // The raw string, possibly null, goes to LibassRenderMode.fromStoredString, which
            // decides the result for both cases.
            val libassRenderMode = LibassRenderMode.fromStoredString(preferences[dataStore.libassRenderModeKey])
            // Stored as-is with no range check; 1 when absent.
            val decoderPriority = preferences[dataStore.decoderPriorityKey] ?: 1
            // When the explicit toggle was never written, downmix counts as enabled if any related
            // setting was stored, e.g. only audioOutputChannels saved gives true, and no related
            // keys gives false; a stored explicit value, even false, wins.
            val downmixEnabled = preferences[dataStore.downmixEnabledKey] ?: (
                preferences[dataStore.audioOutputChannelsKey] != null ||
                    preferences[dataStore.maintainOriginalAudioOnDownmixKey] != null ||
                    preferences[dataStore.downmixNormalizationEnabledLegacyKey] != null
                )
            // The possibly null raw value is passed to fromSettingValue, which chooses the result
            // when nothing is stored.
            val audioOutputChannels = AudioOutputChannels.fromSettingValue(preferences[dataStore.audioOutputChannelsKey])
            // Prefers the current key; otherwise the legacy normalization flag is inverted, so
            // legacy true gives false and legacy false gives true; with neither key, true.
            val maintainOriginalAudioOnDownmix = preferences[dataStore.maintainOriginalAudioOnDownmixKey]
                ?: preferences[dataStore.downmixNormalizationEnabledLegacyKey]?.not()
                ?: true
            val downmixLfeLevel = DownmixLfeLevel.fromSettingValue(preferences[dataStore.downmixLfeLevelKey])
            val tunnelingEnabled = preferences[dataStore.tunnelingEnabledKey] ?: true
            val forceOpticalPassthrough = preferences[dataStore.forceOpticalPassthroughKey] ?: false
            val skipSilence = preferences[dataStore.skipSilenceKey] ?: false
            val nightMode = NightMode.fromSettingValue(preferences[dataStore.nightModeKey])
            // Keeps the gain within 0..10: a stored 15 becomes 10 and a negative value becomes 0;
            // 0 when absent.
            val audioAmplificationDb = (preferences[dataStore.audioAmplificationDbKey] ?: 0).coerceIn(0, 10)
            // Asymmetric range -10..30, e.g. stored -20 becomes -10 and stored 40 becomes 30.
            val centerMixLevelDb = (preferences[dataStore.centerMixLevelDbKey] ?: 0).coerceIn(-10, 30)
            val persistAudioAmplification = preferences[dataStore.persistAudioAmplificationKey] ?: false
            val rememberAudioDelayPerDevice = preferences[dataStore.rememberAudioDelayPerDeviceKey] ?: true
            // A missing primary language is replaced by "device" before normalization, so the
            // helper always receives a string; the secondary language stays null when unset
            // because its normalizer runs only on a present value.
            val preferredAudioLanguage = dataStore.normalizeSelectableLanguageCode(preferences[dataStore.preferredAudioLanguageKey] ?: "device")
            val secondaryPreferredAudioLanguage = preferences[dataStore.secondaryPreferredAudioLanguageKey]
                ?.let(dataStore::normalizeSecondaryAudioLanguageCode)
            // Display toggles default to on when missing, except playback issue reports, which
            // default to off.
            val loadingOverlayEnabled = preferences[dataStore.loadingOverlayEnabledKey] ?: true
            val showPlayerLoadingStatus = preferences[dataStore.showPlayerLoadingStatusKey] ?: true
            val playbackIssueReportsEnabled = preferences[dataStore.playbackIssueReportsEnabledKey] ?: false
            val pauseOverlayEnabled = preferences[dataStore.pauseOverlayEnabledKey] ?: true
            val osdClockEnabled = preferences[dataStore.osdClockEnabledKey] ?: true
            val skipIntroEnabled = preferences[dataStore.skipIntroEnabledKey] ?: true
            val parentalGuideEnabled = preferences[dataStore.parentalGuideEnabledKey] ?: true
            // Raw strings that fromStoredValue maps to null are dropped, and toSet merges
            // duplicates when different strings map to the same type; a missing key gives an empty
            // set.
            val autoSkipSegmentTypes = preferences[dataStore.autoSkipSegmentTypesKey]
                ?.mapNotNull { raw -> AutoSkipSegmentType.fromStoredValue(raw) }
                ?.toSet()
                ?: emptySet()
            val dv5ToDv81Enabled = preferences[dataStore.dv5ToDv81EnabledKey] ?: false
            val dv7ToDv81PreserveMappingEnabled = preferences[dataStore.dv7ToDv81PreserveMappingEnabledKey] ?: false
            // The current mode key wins whenever present, and its string goes to fromStoredString
            // whatever it contains; otherwise a legacy true selects HDR10_BASE_LAYER, and a legacy
            // false or missing value selects AUTO.
            val dv7HandlingMode = when {
                preferences[dataStore.dv7HandlingModeKey] != null ->
                    Dv7HandlingMode.fromStoredString(preferences[dataStore.dv7HandlingModeKey])
                preferences[dataStore.legacyMapDv7ToHevcKey] == true ->
                    Dv7HandlingMode.HDR10_BASE_LAYER
                else ->
                    Dv7HandlingMode.AUTO
            }
            // -1 is used when absent; stored values stay within -1..4, e.g. 7 becomes 4 and -3
            // becomes -1.
            val dv7LibdoviModeOverride = (preferences[dataStore.dv7LibdoviModeOverrideKey] ?: -1)
                .coerceIn(-1, 4)
            val stripHdr10PlusSei = preferences[dataStore.stripHdr10PlusSeiKey] ?: false
            val exoChaptersEnabled = preferences[dataStore.exoChaptersEnabledKey] ?: false
            val chapterTitleEnabled = preferences[dataStore.chapterTitleEnabledKey] ?: true
            val mpvHi10pGnextSoftwareFallbackEnabled = preferences[dataStore.mpvHi10pGnextSoftwareFallbackEnabledKey] ?: false
            // The raw value, possibly null, is passed to parseMpvHardwareDecodeMode, which
            // resolves it.
            val mpvHardwareDecodeMode = dataStore.parseMpvHardwareDecodeMode(preferences[dataStore.mpvHardwareDecodeModeKey])
            // Unlike the other enums, an unknown name yields null here, so it falls through to the
            // legacy boolean just as a missing key does: legacy true gives START_STOP, anything
            // else OFF.
            val frameRateMatchingMode = preferences[dataStore.frameRateMatchingModeKey]?.let {
                runCatching { FrameRateMatchingMode.valueOf(it) }.getOrNull()
            } ?: if (preferences[dataStore.frameRateMatchingKey] == true) {
                FrameRateMatchingMode.START_STOP
            } else {
                FrameRateMatchingMode.OFF
            }
            val resolutionMatchingEnabled = preferences[dataStore.resolutionMatchingEnabledKey] ?: false
            // Missing and unknown names both resolve to MANUAL; the source below follows the same
            // pattern with ALL_SOURCES.
            val streamAutoPlayMode = preferences[dataStore.streamAutoPlayModeKey]?.let {
                runCatching { StreamAutoPlayMode.valueOf(it) }.getOrDefault(StreamAutoPlayMode.MANUAL)
            } ?: StreamAutoPlayMode.MANUAL
            val streamAutoPlaySource = preferences[dataStore.streamAutoPlaySourceKey]?.let {
                runCatching { StreamAutoPlaySource.valueOf(it) }.getOrDefault(StreamAutoPlaySource.ALL_SOURCES)
            } ?: StreamAutoPlaySource.ALL_SOURCES
            // Addon and plugin selections are string sets used verbatim; a missing key gives an
            // empty set, and the regex below gives an empty string.
            val streamAutoPlaySelectedAddons = preferences[dataStore.streamAutoPlaySelectedAddonsKey] ?: emptySet()
            val streamAutoPlaySelectedPlugins = preferences[dataStore.streamAutoPlaySelectedPluginsKey] ?: emptySet()
            val streamAutoPlayRegex = preferences[dataStore.streamAutoPlayRegexKey] ?: ""
            val postPlayRecommendationsEnabled = preferences[dataStore.postPlayRecommendationsEnabledKey] ?: true
            // Default 96, clamped to 80..100, e.g. a stored 50 becomes 80.
            val postPlayMovieThresholdPercent = (preferences[dataStore.postPlayMovieThresholdPercentKey] ?: 96)
                .coerceIn(80, 100)
            val streamAutoPlayNextEpisodeEnabled =
                preferences[dataStore.streamAutoPlayNextEpisodeEnabledKey] ?: false
            val streamAutoPlayNextEpisodeFallbackEnabled =
                preferences[dataStore.streamAutoPlayNextEpisodeFallbackEnabledKey] ?: true
            val streamAutoPlayFallbackOnFailure =
                preferences[dataStore.streamAutoPlayFallbackOnFailureKey] ?: false
            // The clamp applies only to a stored value, so the default 3 is used directly; stored
            // 0 becomes 1 and stored 25 becomes 10.
            val streamAutoPlayFallbackMaxSources =
                preferences[dataStore.streamAutoPlayFallbackMaxSourcesKey]?.coerceIn(1, 10) ?: 3
            // Stored values stay within 5..45 seconds, e.g. 60 becomes 45; 15 when absent.
            val streamAutoPlayFallbackStartupTimeoutSeconds =
                preferences[dataStore.streamAutoPlayFallbackStartupTimeoutSecondsKey]?.coerceIn(5, 45) ?: 15
            val streamAutoPlayPreferBingeGroupForNextEpisode =
                preferences[dataStore.streamAutoPlayPreferBingeGroupForNextEpisodeKey] ?: true
            val streamAutoPlayReuseBingeGroup =
                preferences[dataStore.streamAutoPlayReuseBingeGroupKey] ?: false
            // Null is passed through, so applyLegacyTimeoutSentinelMigration decides the result
            // for a missing value as well as for stored ones.
            val streamAutoPlayTimeoutSeconds = PlayerSettings.applyLegacyTimeoutSentinelMigration(
                preferences[dataStore.streamAutoPlayTimeoutSecondsKey]
            )
            val preloadNextEpisodeSources = preferences[dataStore.preloadNextEpisodeSourcesKey] ?: false
            val stillWatchingEnabled = preferences[dataStore.stillWatchingEnabledKey] ?: false
            // Range 2..6 with default 3, e.g. stored 1 becomes 2 and stored 9 becomes 6.
            val stillWatchingEpisodeThreshold =
                preferences[dataStore.stillWatchingEpisodeThresholdKey]?.coerceIn(2, 6) ?: 3
            val nextEpisodeThresholdMode = preferences[dataStore.nextEpisodeThresholdModeKey]?.let {
                runCatching { NextEpisodeThresholdMode.valueOf(it) }
                    .getOrDefault(NextEpisodeThresholdMode.PERCENTAGE)
            } ?: NextEpisodeThresholdMode.PERCENTAGE
            // The float key is preferred; otherwise the legacy value is converted with toFloat,
            // and 99 is used when both are missing; normalizeHalfStep then receives 97 and 100 as
            // its bounds.
            val nextEpisodeThresholdPercent = dataStore.normalizeHalfStep(
                preferences[dataStore.nextEpisodeThresholdPercentKey]
                    ?: preferences[dataStore.nextEpisodeThresholdPercentLegacyKey]?.toFloat()
                    ?: 99f,
                97f,
                100f
            )
            // Same precedence as the percent threshold: current float key, then the converted
            // legacy value, then 2; bounds passed to normalizeHalfStep are 0 and 3.5.
            val nextEpisodeThresholdMinutesBeforeEnd = dataStore.normalizeHalfStep(
                preferences[dataStore.nextEpisodeThresholdMinutesBeforeEndKey]
                    ?: preferences[dataStore.nextEpisodeThresholdMinutesBeforeEndLegacyKey]?.toFloat()
                    ?: 2f,
                0f,
                3.5f
            )
            val streamReuseLastLinkEnabled =
                preferences[dataStore.streamReuseLastLinkEnabledKey] ?: true
            // The default 168 equals the upper bound; a stored 0 becomes 1 and 500 becomes 168.
            val streamReuseLastLinkCacheHours =
                (preferences[dataStore.streamReuseLastLinkCacheHoursKey] ?: 168).coerceIn(1, 168)
            val externalPlayerForwardSubtitles =
                preferences[dataStore.externalPlayerForwardSubtitlesKey] ?: false
            val externalPlayerSendSkipSegments =
                preferences[dataStore.externalPlayerSendSkipSegmentsKey] ?: false
            // The raw, possibly null string is resolved by the data store helper.
            val subtitleOrganizationMode = dataStore.parseSubtitleOrganizationMode(preferences[dataStore.subtitleOrganizationModeKey])
            val vodCacheEnabled = preferences[dataStore.vodCacheEnabledKey] ?: false
            // Missing and unknown names both fall back to
            // PlayerSettings.DEFAULT_VOD_CACHE_SIZE_MODE, so this parser and PlayerSettings share
            // one default.
            val vodCacheSizeMode = preferences[dataStore.vodCacheSizeModeKey]?.let {
                runCatching { VodCacheSizeMode.valueOf(it) }.getOrDefault(PlayerSettings.DEFAULT_VOD_CACHE_SIZE_MODE)
            } ?: PlayerSettings.DEFAULT_VOD_CACHE_SIZE_MODE
            // Default 500, clamped to 100..65536, e.g. 50 becomes 100.
            val vodCacheSizeMb = (preferences[dataStore.vodCacheSizeMbKey] ?: 500).coerceIn(100, 65536)
            // Parallel streaming: the connection cap is 4, raised to 16 while
            // native memory is active.
            val useParallelConnections = preferences[dataStore.useParallelConnectionsKey] ?: false
            // Buffer-engine, network and buffer-budget toggles all default to off.
            val bufferEngineEnabled = preferences[dataStore.bufferEngineEnabledKey] ?: false
            val parallelNetworkEnabled = preferences[dataStore.parallelNetworkEnabledKey] ?: false
            val allowLargeTargetBuffer = preferences[dataStore.allowLargeTargetBufferKey] ?: false
            val bufferBudgetManaged = preferences[dataStore.bufferBudgetManagedKey] ?: false
            // Read the flag from the current preferences.
            val nativeMemoryActive = dataStore.isNativeMemoryActive(preferences)
            // Computed from the same snapshot as the count below, so the bound and the stored
            // count always reflect the same state.
            val maxParallelConnections = if (nativeMemoryActive) 16 else 4
            // Stored 10 gives 10 when native memory is active and 4 otherwise; a missing value
            // gives 2, which is also the lower bound.
            val parallelConnectionCount = (preferences[dataStore.parallelConnectionCountKey] ?: 2)
                .coerceIn(2, maxParallelConnections)
            // The KB key wins and is clamped to 256..131072; otherwise the MB value (default 16)
            // is clamped to 8..128 and multiplied by 1024, e.g. 16 MB becomes 16384 KB and 200 MB
            // becomes 131072 KB.
            val parallelChunkSizeKb = preferences[dataStore.parallelChunkSizeKbKey]?.coerceIn(256, 131072)
                ?: ((preferences[dataStore.parallelChunkSizeMbKey] ?: 16).coerceIn(8, 128) * 1024) // legacy size in MB
            val enableBufferLogs = preferences[dataStore.enableBufferLogsKey] ?: false
            // Kept within 0..4; 0 when absent.
            val resizeMode = (preferences[dataStore.resizeModeKey] ?: 0).coerceIn(0, 4)
            val enableHttp2 = preferences[dataStore.enableHttp2Key] ?: false
            // The stored flag counts only on Android O (API 26) and later; on older releases the
            // result is false whatever is stored.
            val sysalinPerformanceModeEnabled = (preferences[dataStore.sysalinPerformanceModeEnabledKey] ?: false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            // Both raw subtitle languages go to resolveSubtitlePreferredLanguage, which returns
            // the language code and whether the system default applies; the secondary raw value is
            // read again below for its own field.
            val subtitlePreferredLanguageSelection = dataStore.resolveSubtitlePreferredLanguage(
                rawLanguage = preferences[dataStore.subtitlePreferredLanguageKey],
                rawSecondaryLanguage = preferences[dataStore.subtitleSecondaryLanguageKey]
            )
            // The secondary subtitle language is normalized when present and becomes null when it
            // normalizes to "forced", so forced is never kept as a secondary choice; colors are
            // ARGB ints, with Compose colors converted by toArgb as defaults.
            val subtitleStyleSettings = SubtitleStyleSettings(
                preferredLanguage = subtitlePreferredLanguageSelection.languageCode,
                isSystemDefaultPreferredLanguage = subtitlePreferredLanguageSelection.isSystemDefault,
                secondaryPreferredLanguage = preferences[dataStore.subtitleSecondaryLanguageKey]
                    ?.let(dataStore::normalizeSelectableLanguageCode)
                    ?.takeUnless { it == "forced" },
                useForcedSubtitles = run {
                    // Missing key or stored true give true; stored false gives true only if either
                    // normalized subtitle language equals "forced", e.g. false with a preferred
                    // language of "forced" still yields true.
                    val explicitValue = preferences[dataStore.subtitleUseForcedSubtitlesKey]
                    // Only an explicit "off" defers to a "forced" language choice.
                    if (explicitValue != false) {
                        true
                    } else {
                        // Uses the same normalizer as the secondary language field, so the
                        // comparison with "forced" sees the same form.
                        val preferredLang = preferences[dataStore.subtitlePreferredLanguageKey]?.let(dataStore::normalizeSelectableLanguageCode)
                        val secondaryLang = preferences[dataStore.subtitleSecondaryLanguageKey]?.let(dataStore::normalizeSelectableLanguageCode)
                        preferredLang == "forced" || secondaryLang == "forced"
                    }
                },
                showOnlyPreferredLanguages = preferences[dataStore.subtitleShowOnlyPreferredLanguagesKey] ?: false,
                stripSdh = preferences[dataStore.subtitleStripSdhKey] ?: false,
                size = preferences[dataStore.subtitleSizeKey] ?: 100,
                verticalOffset = preferences[dataStore.subtitleVerticalOffsetKey] ?: 5,
                bold = preferences[dataStore.subtitleBoldKey] ?: false,
                textColor = preferences[dataStore.subtitleTextColorKey] ?: Color.White.toArgb(),
                backgroundColor = preferences[dataStore.subtitleBackgroundColorKey] ?: Color.Transparent.toArgb(),
                outlineEnabled = preferences[dataStore.subtitleOutlineEnabledKey] ?: true,
                outlineColor = preferences[dataStore.subtitleOutlineColorKey] ?: Color.Black.toArgb(),
                outlineWidth = (preferences[dataStore.subtitleOutlineWidthKey] ?: 2).coerceIn(1, 5),
                hdrStyleEnabled = preferences[dataStore.subtitleHdrStyleEnabledKey] ?: false,
                hdrTextColor = preferences[dataStore.subtitleHdrTextColorKey] ?: Color.White.toArgb(),
                hdrBrightness = preferences[dataStore.subtitleHdrBrightnessKey] ?: 40,
                hdrDimPlayerControls = preferences[dataStore.subtitleHdrDimPlayerControlsKey] ?: false,
                fontId = preferences[dataStore.subtitleFontIdKey] ?: "default",
                backgroundRadius = (preferences[dataStore.subtitleBackgroundRadiusKey] ?: 0).coerceIn(0, 24),
                shadowEnabled = preferences[dataStore.subtitleShadowEnabledKey] ?: false,
                shadowOpacity = (preferences[dataStore.subtitleShadowOpacityKey] ?: 75).coerceIn(0, 100),
                shadowSize = (preferences[dataStore.subtitleShadowSizeKey] ?: 2).coerceIn(1, 8)
            )
            // Buffer durations are used as stored, with no range check and no ordering enforced
            // between min and max; only targetBufferSizeMb is clamped, and only from below at 0,
            // with 50 when absent.
            val bufferSettings = BufferSettings(
                minBufferMs = preferences[dataStore.minBufferMsKey] ?: 15000,
                maxBufferMs = preferences[dataStore.maxBufferMsKey] ?: 45000,
                bufferForPlaybackMs = preferences[dataStore.bufferForPlaybackMsKey] ?: 5000,
                bufferForPlaybackAfterRebufferMs = preferences[dataStore.bufferForPlaybackAfterRebufferMsKey] ?: 3000,
                targetBufferSizeMb = preferences[dataStore.targetBufferSizeMbKey]?.coerceAtLeast(0) ?: 50,
                backBufferDurationMs = preferences[dataStore.backBufferDurationMsKey] ?: 0,
                retainBackBufferFromKeyframe = preferences[dataStore.retainBackBufferFromKeyframeKey] ?: false
            )

            // This call is the last expression of the try block, so it becomes settings when no
            // ClassCastException was thrown while parsing.
            PlayerSettings(
                playerPreference = playerPreference,
                internalPlayerEngine = internalPlayerEngine,
                autoSwitchInternalPlayerOnError = autoSwitchInternalPlayerOnError,
                useLibass = useLibass,
                libassRenderType = libassRenderType,
                libassRenderScale = libassRenderScale,
                libassRenderMode = libassRenderMode,
                subtitleStyle = subtitleStyleSettings,
                bufferSettings = bufferSettings,
                decoderPriority = decoderPriority,
                downmixEnabled = downmixEnabled,
                audioOutputChannels = audioOutputChannels,
                maintainOriginalAudioOnDownmix = maintainOriginalAudioOnDownmix,
                downmixLfeLevel = downmixLfeLevel,
                tunnelingEnabled = tunnelingEnabled,
                forceOpticalPassthrough = forceOpticalPassthrough,
                skipSilence = skipSilence,
                nightMode = nightMode,
                audioAmplificationDb = audioAmplificationDb,
                centerMixLevelDb = centerMixLevelDb,
                persistAudioAmplification = persistAudioAmplification,
                rememberAudioDelayPerDevice = rememberAudioDelayPerDevice,
                preferredAudioLanguage = preferredAudioLanguage,
                secondaryPreferredAudioLanguage = secondaryPreferredAudioLanguage,
                loadingOverlayEnabled = loadingOverlayEnabled,
                showPlayerLoadingStatus = showPlayerLoadingStatus,
                playbackIssueReportsEnabled = playbackIssueReportsEnabled,
                pauseOverlayEnabled = pauseOverlayEnabled,
                osdClockEnabled = osdClockEnabled,
                skipIntroEnabled = skipIntroEnabled,
                parentalGuideEnabled = parentalGuideEnabled,
                autoSkipSegmentTypes = autoSkipSegmentTypes,
                dv5ToDv81Enabled = dv5ToDv81Enabled,
                dv7ToDv81PreserveMappingEnabled = dv7ToDv81PreserveMappingEnabled,
                dv7HandlingMode = dv7HandlingMode,
                dv7LibdoviModeOverride = dv7LibdoviModeOverride,
                stripHdr10PlusSei = stripHdr10PlusSei,
                exoChaptersEnabled = exoChaptersEnabled,
                chapterTitleEnabled = chapterTitleEnabled,
                mpvHi10pGnextSoftwareFallbackEnabled = mpvHi10pGnextSoftwareFallbackEnabled,
                mpvHardwareDecodeMode = mpvHardwareDecodeMode,
                frameRateMatchingMode = frameRateMatchingMode,
                resolutionMatchingEnabled = resolutionMatchingEnabled,
                streamAutoPlayMode = streamAutoPlayMode,
                streamAutoPlaySource = streamAutoPlaySource,
                streamAutoPlaySelectedAddons = streamAutoPlaySelectedAddons,
                streamAutoPlaySelectedPlugins = streamAutoPlaySelectedPlugins,
                streamAutoPlayRegex = streamAutoPlayRegex,
                postPlayRecommendationsEnabled = postPlayRecommendationsEnabled,
                postPlayMovieThresholdPercent = postPlayMovieThresholdPercent,
                streamAutoPlayNextEpisodeEnabled = streamAutoPlayNextEpisodeEnabled,
                streamAutoPlayNextEpisodeFallbackEnabled = streamAutoPlayNextEpisodeFallbackEnabled,
                streamAutoPlayFallbackOnFailure = streamAutoPlayFallbackOnFailure,
                streamAutoPlayFallbackMaxSources = streamAutoPlayFallbackMaxSources,
                streamAutoPlayFallbackStartupTimeoutSeconds = streamAutoPlayFallbackStartupTimeoutSeconds,
                streamAutoPlayPreferBingeGroupForNextEpisode =
                    streamAutoPlayPreferBingeGroupForNextEpisode,
                streamAutoPlayReuseBingeGroup = streamAutoPlayReuseBingeGroup,
                streamAutoPlayTimeoutSeconds = streamAutoPlayTimeoutSeconds,
                preloadNextEpisodeSources = preloadNextEpisodeSources,
                stillWatchingEnabled = stillWatchingEnabled,
                stillWatchingEpisodeThreshold = stillWatchingEpisodeThreshold,
                nextEpisodeThresholdMode = nextEpisodeThresholdMode,
                nextEpisodeThresholdPercent = nextEpisodeThresholdPercent,
                nextEpisodeThresholdMinutesBeforeEnd = nextEpisodeThresholdMinutesBeforeEnd,
                streamReuseLastLinkEnabled = streamReuseLastLinkEnabled,
                streamReuseLastLinkCacheHours = streamReuseLastLinkCacheHours,
                externalPlayerForwardSubtitles = externalPlayerForwardSubtitles,
                externalPlayerSendSkipSegments = externalPlayerSendSkipSegments,
                subtitleOrganizationMode = subtitleOrganizationMode,
                bufferEngineEnabled = bufferEngineEnabled,
                parallelNetworkEnabled = parallelNetworkEnabled,
                bufferBudgetManaged = bufferBudgetManaged,
                allowLargeTargetBuffer = allowLargeTargetBuffer,
                vodCacheEnabled = vodCacheEnabled,
                vodCacheSizeMode = vodCacheSizeMode,
                vodCacheSizeMb = vodCacheSizeMb,
                useParallelConnections = useParallelConnections,
                parallelConnectionCount = parallelConnectionCount,
                parallelChunkSizeKb = parallelChunkSizeKb,
                enableHttp2 = enableHttp2,
                enableBufferLogs = enableBufferLogs,
                resizeMode = resizeMode,
                sysalinPerformanceModeEnabled = sysalinPerformanceModeEnabled
            )
        } catch (e: ClassCastException) {
            // Logs the exception with the data store's tag before falling back.
            Log.w("PlayerSettingsDataStore", "Corrupt preference value, using defaults", e)
            // The no-argument constructor gives every field its default, so the downstream still
            // receives a complete settings object.
            PlayerSettings()
        }
        // Runs outside the try, so an exception from the downstream collector is not treated as a
        // corrupt preference and propagates into the flow.
        downstream.emit(settings)
    }
}
