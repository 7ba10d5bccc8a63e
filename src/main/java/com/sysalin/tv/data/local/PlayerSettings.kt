/*
 * Holds every player option as one immutable value, so two snapshots built from the same stored
 * values compare equal. Several defaults come from the parse functions called with null, so such a
 * default is exactly what a missing stored value parses to. The derived flags form a chain:
 * downmix counts only with the app's decoders first, and tunneling counts only while that
 * effective downmix is off. The companion holds the auto-play timeout constants and the mapping
 * from negative stored timeouts to the no-timeout value.
 */
package com.sysalin.tv.data.local

/**
 * Everything the player reads from [PlayerSettingsDataStore.playerSettings]. The defaults are the
 * values a profile gets before it changes anything; PlayerSettingsFlowCollector applies the same
 * defaults when a key is absent.
 */
data class PlayerSettings(
    val playerPreference: PlayerPreference = PlayerPreference.INTERNAL,
    val internalPlayerEngine: InternalPlayerEngine = InternalPlayerEngine.EXOPLAYER,
    val autoSwitchInternalPlayerOnError: Boolean = false,
    val useLibass: Boolean = true,
    val libassRenderType: LibassRenderType = LibassRenderType.OVERLAY_OPEN_GL,
    val libassRenderScale: LibassRenderScale = LibassRenderScale.FULL,
    val libassRenderMode: LibassRenderMode = LibassRenderMode.fromStoredString(null),
    val subtitleStyle: SubtitleStyleSettings = SubtitleStyleSettings(),
    val bufferSettings: BufferSettings = BufferSettings(),
    /** 0 device decoders only, 1 device first, 2 the app's decoders first. */
    val decoderPriority: Int = 1,
    val downmixEnabled: Boolean = false,
    val audioOutputChannels: AudioOutputChannels = AudioOutputChannels.fromSettingValue(null),
    val maintainOriginalAudioOnDownmix: Boolean = true,
    val downmixLfeLevel: DownmixLfeLevel = DownmixLfeLevel.fromSettingValue(null),
    val tunnelingEnabled: Boolean = true,
    val forceOpticalPassthrough: Boolean = false,
    val skipSilence: Boolean = false,
    val nightMode: NightMode = NightMode.OFF,
    val audioAmplificationDb: Int = 0,
    val centerMixLevelDb: Int = 0,
    val persistAudioAmplification: Boolean = false,
    val rememberAudioDelayPerDevice: Boolean = true,
    val preferredAudioLanguage: String = "device",
    val secondaryPreferredAudioLanguage: String? = null,
    val loadingOverlayEnabled: Boolean = true,
    val showPlayerLoadingStatus: Boolean = true,
    val playbackIssueReportsEnabled: Boolean = false,
    val pauseOverlayEnabled: Boolean = true,
    val osdClockEnabled: Boolean = true,
    val skipIntroEnabled: Boolean = true,
    val parentalGuideEnabled: Boolean = true,
    val autoSkipSegmentTypes: Set<AutoSkipSegmentType> = emptySet(),
    val dv5ToDv81Enabled: Boolean = false,
    val dv7ToDv81PreserveMappingEnabled: Boolean = false,
    val dv7HandlingMode: Dv7HandlingMode = Dv7HandlingMode.AUTO,
    /** -1 leaves the libdovi mode to the player; 0..4 force one. */
    val dv7LibdoviModeOverride: Int = -1,
    val stripHdr10PlusSei: Boolean = false,
    val exoChaptersEnabled: Boolean = false,
    val chapterTitleEnabled: Boolean = true,
    val mpvHi10pGnextSoftwareFallbackEnabled: Boolean = false,
    val mpvHardwareDecodeMode: MpvHardwareDecodeMode = MpvHardwareDecodeMode.AUTO_SAFE,
    val frameRateMatchingMode: FrameRateMatchingMode = FrameRateMatchingMode.OFF,
    val resolutionMatchingEnabled: Boolean = false,
    val streamAutoPlayMode: StreamAutoPlayMode = StreamAutoPlayMode.MANUAL,
    val streamAutoPlaySource: StreamAutoPlaySource = StreamAutoPlaySource.ALL_SOURCES,
    val streamAutoPlaySelectedAddons: Set<String> = emptySet(),
    val streamAutoPlaySelectedPlugins: Set<String> = emptySet(),
    val streamAutoPlayRegex: String = "",
    val postPlayRecommendationsEnabled: Boolean = true,
    val postPlayMovieThresholdPercent: Int = 96,
    val streamAutoPlayNextEpisodeEnabled: Boolean = false,
    val streamAutoPlayNextEpisodeFallbackEnabled: Boolean = true,
    val streamAutoPlayFallbackOnFailure: Boolean = false,
    val streamAutoPlayFallbackMaxSources: Int = 3,
    val streamAutoPlayFallbackStartupTimeoutSeconds: Int = 15,
    val streamAutoPlayPreferBingeGroupForNextEpisode: Boolean = true,
    val streamAutoPlayReuseBingeGroup: Boolean = false,
    val streamAutoPlayTimeoutSeconds: Int = applyLegacyTimeoutSentinelMigration(null),
    val preloadNextEpisodeSources: Boolean = false,
    val stillWatchingEnabled: Boolean = false,
    val stillWatchingEpisodeThreshold: Int = 3,
    val nextEpisodeThresholdMode: NextEpisodeThresholdMode = NextEpisodeThresholdMode.PERCENTAGE,
    val nextEpisodeThresholdPercent: Float = 99f,
    val nextEpisodeThresholdMinutesBeforeEnd: Float = 2f,
    val streamReuseLastLinkEnabled: Boolean = true,
    val streamReuseLastLinkCacheHours: Int = 168,
    val externalPlayerForwardSubtitles: Boolean = false,
    val externalPlayerSendSkipSegments: Boolean = false,
    val subtitleOrganizationMode: SubtitleOrganizationMode = SubtitleOrganizationMode.BY_LANGUAGE,
    val bufferEngineEnabled: Boolean = false,
    val parallelNetworkEnabled: Boolean = false,
    val bufferBudgetManaged: Boolean = false,
    val allowLargeTargetBuffer: Boolean = false,
    val vodCacheEnabled: Boolean = false,
    val vodCacheSizeMode: VodCacheSizeMode = DEFAULT_VOD_CACHE_SIZE_MODE,
    val vodCacheSizeMb: Int = 500,
    val useParallelConnections: Boolean = false,
    val parallelConnectionCount: Int = 2,
    val parallelChunkSizeKb: Int = 16 * 1024,
    val enableHttp2: Boolean = false,
    val enableBufferLogs: Boolean = false,
    val resizeMode: Int = 0,
    val sysalinPerformanceModeEnabled: Boolean = false,
) {
    /** The built-in player with ExoPlayer, not mpv. */
    val usesExoPlayerEngine: Boolean
        get() = internalPlayerEngine == InternalPlayerEngine.EXOPLAYER

    /** Downmixing runs in the app's own audio decoders, so it needs them first in line. */
    val isPreferAppDecoder: Boolean
        get() = decoderPriority == 2

    // Both conditions must hold. With downmixEnabled true and decoderPriority 1 this is false, so
    // the downmix switch alone does not turn downmixing on.
    val effectiveDownmixEnabled: Boolean
        get() = downmixEnabled && isPreferAppDecoder

    /** Tunneled output hands audio to the device as it is, which a downmix would bypass. */
    val isTunnelingCompatible: Boolean
        get() = !effectiveDownmixEnabled

    // Tunneling needs the switch on and no effective downmix. With tunnelingEnabled true,
    // downmixEnabled true and decoderPriority 2 this gives false. The same values with
    // decoderPriority 1 give true, because the downmix is then not effective.
    val effectiveTunnelingEnabled: Boolean
        get() = tunnelingEnabled && isTunnelingCompatible

    // The field defaults above draw on these values, so changing one changes what a profile gets
    // before it changes anything.
    companion object {
        /**
         * The VOD cache size mode a profile has until it picks one.
         */
        val DEFAULT_VOD_CACHE_SIZE_MODE = VodCacheSizeMode.AUTO

        /**
         * The seconds used when nothing is stored. Traced through
         * applyLegacyTimeoutSentinelMigration: null gives 10, -1 gives 0, -5 gives 0, 0 stays 0
         * and 25 stays 25. Only negative values are changed.
         */
        const val DEFAULT_STREAM_AUTO_PLAY_TIMEOUT_SECONDS = 10

        /** Seconds 0: wait for every source, with no timeout. */
        const val NO_STREAM_AUTO_PLAY_TIMEOUT = 0

        /**
         * An absent value gives the default. Older versions stored -1 for "no timeout", which is
         * 0 now, so every negative value becomes 0.
         */
        fun applyLegacyTimeoutSentinelMigration(storedSeconds: Int?): Int =
            storedSeconds?.coerceAtLeast(NO_STREAM_AUTO_PLAY_TIMEOUT) ?: DEFAULT_STREAM_AUTO_PLAY_TIMEOUT_SECONDS
    }
}
