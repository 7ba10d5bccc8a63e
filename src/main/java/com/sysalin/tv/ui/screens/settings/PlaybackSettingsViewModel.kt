/*
 * Connects the playback settings screens to their stores: profile player settings, device-local
 * player preferences, torrent settings, and the installed addons and plugin scrapers. Each source
 * flow becomes a StateFlow through stateIn in viewModelScope. Each is started eagerly with a
 * placeholder (null, an empty list or false) so screens can read a value before the first
 * emission. Most writes are suspend pass-throughs that the screen launches itself, while
 * setP2pEnabled launches its own coroutine and setTransparentLetterbox calls the device store
 * directly. None of these methods checks or clamps its argument.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.plugin.PluginManager
import com.sysalin.tv.core.torrent.TorrentService
import com.sysalin.tv.core.torrent.TorrentSettings
import com.sysalin.tv.core.torrent.TorrentSettingsData
import com.sysalin.tv.data.local.AudioOutputChannels
import com.sysalin.tv.data.local.AutoSkipSegmentType
import com.sysalin.tv.data.local.DeviceLocalPlayerPreferences
import com.sysalin.tv.data.local.DownmixLfeLevel
import com.sysalin.tv.data.local.FrameRateMatchingMode
import com.sysalin.tv.data.local.InternalPlayerEngine
import com.sysalin.tv.data.local.LibassRenderMode
import com.sysalin.tv.data.local.LibassRenderScale
import com.sysalin.tv.data.local.NextEpisodeThresholdMode
import com.sysalin.tv.data.local.NightMode
import com.sysalin.tv.data.local.PlayerPreference
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.local.StreamAutoPlayMode
import com.sysalin.tv.data.local.StreamAutoPlaySource
import com.sysalin.tv.data.local.TrailerSettingsDataStore
import com.sysalin.tv.data.local.VodCacheSizeMode
import com.sysalin.tv.domain.model.enabledAddons
import com.sysalin.tv.domain.repository.AddonRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The playback settings screens. [playerSettings] is the active profile's snapshot (null until the
 * first read); each setter writes one value to [PlayerSettingsDataStore], and the sections re-read
 * the snapshot to show it.
 */
@HiltViewModel
class PlaybackSettingsViewModel @Inject constructor(
    private val playerSettingsDataStore: PlayerSettingsDataStore,
    private val deviceLocalPlayerPreferences: DeviceLocalPlayerPreferences,
    private val trailerSettingsDataStore: TrailerSettingsDataStore,
    private val addonRepository: AddonRepository,
    private val pluginManager: PluginManager,
    private val torrentSettings: TorrentSettings,
    private val torrentService: TorrentService,
) : ViewModel() {

    /**
     * Eager sharing starts collecting when the view model is built and keeps going until
     * viewModelScope is cancelled, even with no screen observing. Null is only the placeholder
     * before the store's first emission, and the screen draws nothing while it is null.
     */
    val playerSettings: StateFlow<PlayerSettings?> = playerSettingsDataStore.playerSettings
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Torrent settings use the same eager pattern, with null until the first read; nothing in this
     * class reads the value.
     */
    val torrentSettingsFlow: StateFlow<TorrentSettingsData?> = torrentSettings.settings
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The names auto-play's selected sources are chosen from: the enabled addons and the plugin scrapers. */
    val autoPlayAddonNames: StateFlow<List<String>> = addonRepository.getInstalledAddons()
        .map { addons -> addons.enabledAddons().map { it.displayName }.distinct() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Scraper names are deduplicated, so two scrapers sharing a name show as one choice; the list
     * is empty until the first emission.
     */
    val autoPlayPluginNames: StateFlow<List<String>> = pluginManager.allScrapers
        .map { scrapers -> scrapers.map { it.name }.distinct() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * The placeholder is false, so the letterbox toggle reads off until the device store first
     * emits.
     */
    val transparentLetterbox: StateFlow<Boolean> = deviceLocalPlayerPreferences.transparentLetterbox
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** P2P is the user's consent to peer-to-peer streaming; it is kept per device. */
    fun setP2pEnabled(enabled: Boolean) {
        // This runs in viewModelScope rather than the caller's scope, so the write continues if
        // the screen leaves composition and is cancelled only when the view model is cleared.
        viewModelScope.launch { torrentSettings.setP2pEnabled(enabled) }
    }

    /** The letterbox choice belongs to the device's display, not to the profile. */
    fun setTransparentLetterbox(enabled: Boolean) = deviceLocalPlayerPreferences.setTransparentLetterbox(enabled)

    /** Frame-rate matching off and resolution matching off, the pair a display switch needs. */
    suspend fun disableAfrAndResolution() {
        // Frame-rate matching is switched off before resolution matching, and each call is awaited
        // in turn. The screen's OFF choice calls this method instead of setFrameRateMatchingMode.
        setFrameRateMatchingModeOff()
        disableResolutionMatching()
    }

    /**
     * From here down, each setter is a one-line suspend pass-through to the store method of the
     * same name with the same argument. It returns when the store call returns and propagates
     * anything it throws, so callers must run it in a coroutine, as the screen's onUpdate does.
     */
    suspend fun setBufferTargetSizeMb(value: Int) = playerSettingsDataStore.setBufferTargetSizeMb(value)
    suspend fun setUseParallelConnections(value: Boolean) = playerSettingsDataStore.setUseParallelConnections(value)
    suspend fun setParallelConnectionCount(value: Int) = playerSettingsDataStore.setParallelConnectionCount(value)
    suspend fun setParallelChunkSizeKb(value: Int) = playerSettingsDataStore.setParallelChunkSizeKb(value)
    /**
     * The buffer timing values pass through as given; this class enforces no ordering between the
     * minimum, maximum and playback thresholds.
     */
    suspend fun setBufferMinBufferMs(value: Int) = playerSettingsDataStore.setBufferMinBufferMs(value)
    suspend fun setBufferMaxBufferMs(value: Int) = playerSettingsDataStore.setBufferMaxBufferMs(value)
    suspend fun setBufferForPlaybackMs(value: Int) = playerSettingsDataStore.setBufferForPlaybackMs(value)
    suspend fun setBufferForPlaybackAfterRebufferMs(value: Int) = playerSettingsDataStore.setBufferForPlaybackAfterRebufferMs(value)
    suspend fun setBufferBackBufferDurationMs(value: Int) = playerSettingsDataStore.setBufferBackBufferDurationMs(value)
    /**
     * The full screen's buffer-engine row calls enableBufferEngine rather than this setter.
     */
    suspend fun setBufferEngineEnabled(value: Boolean) = playerSettingsDataStore.setBufferEngineEnabled(value)
    suspend fun setBufferBudgetManaged(value: Boolean) = playerSettingsDataStore.setBufferBudgetManaged(value)
    suspend fun setAllowLargeTargetBuffer(value: Boolean) = playerSettingsDataStore.setAllowLargeTargetBuffer(value)
    /**
     * The cache's on/off state, size and size mode are separate writes; the full screen shows the
     * size only when the mode is not AUTO.
     */
    suspend fun setVodCacheEnabled(value: Boolean) = playerSettingsDataStore.setVodCacheEnabled(value)
    suspend fun setVodCacheSizeMb(value: Int) = playerSettingsDataStore.setVodCacheSizeMb(value)
    suspend fun setVodCacheSizeMode(value: VodCacheSizeMode) = playerSettingsDataStore.setVodCacheSizeMode(value)
    suspend fun setDecoderPriority(value: Int) = playerSettingsDataStore.setDecoderPriority(value)
    suspend fun setSysalinPerformanceModeEnabled(value: Boolean) = playerSettingsDataStore.setSysalinPerformanceModeEnabled(value)
    /**
     * Subtitle appearance values arrive as Ints and Booleans, and colours are passed as Int with
     * no conversion in this class.
     */
    suspend fun setSubtitleSize(value: Int) = playerSettingsDataStore.setSubtitleSize(value)
    suspend fun setSubtitleVerticalOffset(value: Int) = playerSettingsDataStore.setSubtitleVerticalOffset(value)
    suspend fun setSubtitleBold(value: Boolean) = playerSettingsDataStore.setSubtitleBold(value)
    suspend fun setSubtitleTextColor(value: Int) = playerSettingsDataStore.setSubtitleTextColor(value)
    suspend fun setSubtitleBackgroundColor(value: Int) = playerSettingsDataStore.setSubtitleBackgroundColor(value)
    suspend fun setSubtitleBackgroundRadius(value: Int) = playerSettingsDataStore.setSubtitleBackgroundRadius(value)
    suspend fun setSubtitleOutlineEnabled(value: Boolean) = playerSettingsDataStore.setSubtitleOutlineEnabled(value)
    suspend fun setSubtitleOutlineColor(value: Int) = playerSettingsDataStore.setSubtitleOutlineColor(value)
    suspend fun setSubtitleOutlineWidth(value: Int) = playerSettingsDataStore.setSubtitleOutlineWidth(value)
    suspend fun setSubtitleShadowEnabled(value: Boolean) = playerSettingsDataStore.setSubtitleShadowEnabled(value)
    suspend fun setSubtitleShadowOpacity(value: Int) = playerSettingsDataStore.setSubtitleShadowOpacity(value)
    suspend fun setSubtitleShadowSize(value: Int) = playerSettingsDataStore.setSubtitleShadowSize(value)
    suspend fun setSubtitleHdrStyleEnabled(value: Boolean) = playerSettingsDataStore.setSubtitleHdrStyleEnabled(value)
    suspend fun setSubtitleHdrTextColor(value: Int) = playerSettingsDataStore.setSubtitleHdrTextColor(value)
    suspend fun setSubtitleHdrBrightness(value: Int) = playerSettingsDataStore.setSubtitleHdrBrightness(value)
    suspend fun setSubtitleHdrDimPlayerControls(value: Boolean) = playerSettingsDataStore.setSubtitleHdrDimPlayerControls(value)
    /**
     * The font id and preferred language are plain strings passed on unchanged, with no format
     * check here.
     */
    suspend fun setSubtitleFontId(value: String) = playerSettingsDataStore.setSubtitleFontId(value)
    suspend fun setSubtitleShowOnlyPreferredLanguages(value: Boolean) = playerSettingsDataStore.setSubtitleShowOnlyPreferredLanguages(value)
    suspend fun setSubtitleStripSdh(value: Boolean) = playerSettingsDataStore.setSubtitleStripSdh(value)
    suspend fun setUseForcedSubtitles(value: Boolean) = playerSettingsDataStore.setUseForcedSubtitles(value)
    suspend fun setSubtitlePreferredLanguage(value: String) = playerSettingsDataStore.setSubtitlePreferredLanguage(value)
    /**
     * The secondary language is nullable, and null is forwarded to the store as is.
     */
    suspend fun setSubtitleSecondaryLanguage(value: String?) = playerSettingsDataStore.setSubtitleSecondaryLanguage(value)
    suspend fun setUseLibass(value: Boolean) = playerSettingsDataStore.setUseLibass(value)
    /**
     * The libass mode and scale take enum values, so only their declared entries can be passed.
     */
    suspend fun setLibassRenderMode(value: LibassRenderMode) = playerSettingsDataStore.setLibassRenderMode(value)
    suspend fun setLibassRenderScale(value: LibassRenderScale) = playerSettingsDataStore.setLibassRenderScale(value)
    /**
     * The audio language setters mirror the subtitle ones: a required primary String and a
     * nullable secondary.
     */
    suspend fun setPreferredAudioLanguage(value: String) = playerSettingsDataStore.setPreferredAudioLanguage(value)
    suspend fun setSecondaryPreferredAudioLanguage(value: String?) = playerSettingsDataStore.setSecondaryPreferredAudioLanguage(value)
    suspend fun setSkipSilence(value: Boolean) = playerSettingsDataStore.setSkipSilence(value)
    suspend fun setNightMode(value: NightMode) = playerSettingsDataStore.setNightMode(value)
    suspend fun setRememberAudioDelayPerDevice(value: Boolean) = playerSettingsDataStore.setRememberAudioDelayPerDevice(value)
    /**
     * The downmix options are separate writes; turning downmix off here does not touch the
     * channels, the LFE level or the keep-original flag.
     */
    suspend fun setDownmixEnabled(value: Boolean) = playerSettingsDataStore.setDownmixEnabled(value)
    suspend fun setAudioOutputChannels(value: AudioOutputChannels) = playerSettingsDataStore.setAudioOutputChannels(value)
    suspend fun setMaintainOriginalAudioOnDownmix(value: Boolean) = playerSettingsDataStore.setMaintainOriginalAudioOnDownmix(value)
    suspend fun setDownmixLfeLevel(value: DownmixLfeLevel) = playerSettingsDataStore.setDownmixLfeLevel(value)
    suspend fun setTunnelingEnabled(value: Boolean) = playerSettingsDataStore.setTunnelingEnabled(value)
    suspend fun setForceOpticalPassthrough(value: Boolean) = playerSettingsDataStore.setForceOpticalPassthrough(value)
    /**
     * The full screen's pickers call these two directly; the engine picker can only be opened
     * there while the preference is not EXTERNAL.
     */
    suspend fun setPlayerPreference(value: PlayerPreference) = playerSettingsDataStore.setPlayerPreference(value)
    suspend fun setInternalPlayerEngine(value: InternalPlayerEngine) = playerSettingsDataStore.setInternalPlayerEngine(value)
    /**
     * The frame-rate picker uses this setter for START and START_STOP, while OFF goes through
     * disableAfrAndResolution.
     */
    suspend fun setFrameRateMatchingMode(value: FrameRateMatchingMode) = playerSettingsDataStore.setFrameRateMatchingMode(value)
    suspend fun setResolutionMatchingEnabled(value: Boolean) = playerSettingsDataStore.setResolutionMatchingEnabled(value)
    suspend fun setDv5ToDv81Enabled(value: Boolean) = playerSettingsDataStore.setDv5ToDv81Enabled(value)
    suspend fun setDv7ToDv81PreserveMappingEnabled(value: Boolean) = playerSettingsDataStore.setDv7ToDv81PreserveMappingEnabled(value)
    suspend fun setMpvHi10pGnextSoftwareFallbackEnabled(value: Boolean) = playerSettingsDataStore.setMpvHi10pGnextSoftwareFallbackEnabled(value)
    suspend fun setStripHdr10PlusSei(value: Boolean) = playerSettingsDataStore.setStripHdr10PlusSei(value)
    suspend fun setChapterTitleEnabled(value: Boolean) = playerSettingsDataStore.setChapterTitleEnabled(value)
    suspend fun setExoChaptersEnabled(value: Boolean) = playerSettingsDataStore.setExoChaptersEnabled(value)
    suspend fun setLoadingOverlayEnabled(value: Boolean) = playerSettingsDataStore.setLoadingOverlayEnabled(value)
    suspend fun setShowPlayerLoadingStatus(value: Boolean) = playerSettingsDataStore.setShowPlayerLoadingStatus(value)
    suspend fun setOsdClockEnabled(value: Boolean) = playerSettingsDataStore.setOsdClockEnabled(value)
    suspend fun setPauseOverlayEnabled(value: Boolean) = playerSettingsDataStore.setPauseOverlayEnabled(value)
    suspend fun setParentalGuideEnabled(value: Boolean) = playerSettingsDataStore.setParentalGuideEnabled(value)
    /**
     * Unlike the other setters, this one takes both the segment and its enabled state.
     */
    suspend fun setAutoSkipSegmentTypeEnabled(type: AutoSkipSegmentType, enabled: Boolean) = playerSettingsDataStore.setAutoSkipSegmentTypeEnabled(type, enabled)
    suspend fun setStreamAutoPlayMode(value: StreamAutoPlayMode) = playerSettingsDataStore.setStreamAutoPlayMode(value)
    suspend fun setStreamAutoPlaySource(value: StreamAutoPlaySource) = playerSettingsDataStore.setStreamAutoPlaySource(value)
    /**
     * The addon and plugin selections are passed as complete Sets of names.
     */
    suspend fun setStreamAutoPlaySelectedAddons(value: Set<String>) = playerSettingsDataStore.setStreamAutoPlaySelectedAddons(value)
    suspend fun setStreamAutoPlaySelectedPlugins(value: Set<String>) = playerSettingsDataStore.setStreamAutoPlaySelectedPlugins(value)
    suspend fun setStreamAutoPlayRegex(value: String) = playerSettingsDataStore.setStreamAutoPlayRegex(value)
    suspend fun setStreamAutoPlayTimeoutSeconds(value: Int) = playerSettingsDataStore.setStreamAutoPlayTimeoutSeconds(value)
    suspend fun setStreamAutoPlayFallbackOnFailure(value: Boolean) = playerSettingsDataStore.setStreamAutoPlayFallbackOnFailure(value)
    suspend fun setStreamAutoPlayFallbackMaxSources(value: Int) = playerSettingsDataStore.setStreamAutoPlayFallbackMaxSources(value)
    suspend fun setStreamAutoPlayFallbackStartupTimeoutSeconds(value: Int) = playerSettingsDataStore.setStreamAutoPlayFallbackStartupTimeoutSeconds(value)
    /**
     * The screen shows the binge-group and fallback rows only while next-episode auto-play is on.
     */
    suspend fun setStreamAutoPlayNextEpisodeEnabled(value: Boolean) = playerSettingsDataStore.setStreamAutoPlayNextEpisodeEnabled(value)
    suspend fun setStreamAutoPlayNextEpisodeFallbackEnabled(value: Boolean) = playerSettingsDataStore.setStreamAutoPlayNextEpisodeFallbackEnabled(value)
    suspend fun setStreamAutoPlayPreferBingeGroupForNextEpisode(value: Boolean) = playerSettingsDataStore.setStreamAutoPlayPreferBingeGroupForNextEpisode(value)
    suspend fun setStreamAutoPlayReuseBingeGroup(value: Boolean) = playerSettingsDataStore.setStreamAutoPlayReuseBingeGroup(value)
    suspend fun setStreamReuseLastLinkEnabled(value: Boolean) = playerSettingsDataStore.setStreamReuseLastLinkEnabled(value)
    suspend fun setStreamReuseLastLinkCacheHours(value: Int) = playerSettingsDataStore.setStreamReuseLastLinkCacheHours(value)
    suspend fun setPreloadNextEpisodeSources(value: Boolean) = playerSettingsDataStore.setPreloadNextEpisodeSources(value)
    suspend fun setPostPlayRecommendationsEnabled(value: Boolean) = playerSettingsDataStore.setPostPlayRecommendationsEnabled(value)
    /**
     * No bound is applied here; on the full screen the slider limits this value to the range 80 to
     * 100.
     */
    suspend fun setPostPlayMovieThresholdPercent(value: Int) = playerSettingsDataStore.setPostPlayMovieThresholdPercent(value)
    suspend fun setStillWatchingEnabled(value: Boolean) = playerSettingsDataStore.setStillWatchingEnabled(value)
    suspend fun setStillWatchingEpisodeThreshold(value: Int) = playerSettingsDataStore.setStillWatchingEpisodeThreshold(value)
    suspend fun setNextEpisodeThresholdMode(value: NextEpisodeThresholdMode) = playerSettingsDataStore.setNextEpisodeThresholdMode(value)
    /**
     * Both next-episode thresholds take Float, and the stored mode decides which one the screen
     * exposes.
     */
    suspend fun setNextEpisodeThresholdPercent(value: Float) = playerSettingsDataStore.setNextEpisodeThresholdPercent(value)
    suspend fun setNextEpisodeThresholdMinutesBeforeEnd(value: Float) = playerSettingsDataStore.setNextEpisodeThresholdMinutesBeforeEnd(value)
    /**
     * The bulk resets take no argument and leave everything to the store; the full screen's reset
     * row calls resetNetworkSettings rather than this method.
     */
    suspend fun resetNetworkSettingsToDefaults() = playerSettingsDataStore.resetNetworkSettingsToDefaults()
    suspend fun resetBufferSettingsToDefaults() = playerSettingsDataStore.resetBufferSettingsToDefaults()
    suspend fun resetSubtitleAppearance() = playerSettingsDataStore.resetSubtitleAppearance()
}
