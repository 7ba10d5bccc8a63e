/*
 * Builds the full Playback settings screen as a lazy list of six grouped cards, all drawn from one
 * PlayerSettings snapshot collected from the view model, plus three single-choice pickers that
 * open over it. Every edit goes through onUpdate, which launches a suspend block against the view
 * model in the screen's coroutine scope. The section helpers receive the snapshot and onUpdate,
 * and use the snapshot's flags to decide which rows appear or are enabled. Toggling a parent
 * setting therefore adds or removes its child rows on the next snapshot. The dialog state is local
 * to the screen and holds at most one open picker.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.data.local.AutoSkipSegmentType
import com.sysalin.tv.data.local.FrameRateMatchingMode
import com.sysalin.tv.data.local.InternalPlayerEngine
import com.sysalin.tv.data.local.NextEpisodeThresholdMode
import com.sysalin.tv.data.local.PlayerPreference
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.data.local.VodCacheSizeMode
import com.sysalin.tv.ui.theme.SysalinTheme
import kotlinx.coroutines.launch

/** The pickers of the full Playback screen; at most one is open. */
private enum class PlaybackScreenDialog { PLAYER, ENGINE, FRAME_RATE }

/**
 * The full Playback screen (the full experience mode): the player and its engine, stream selection
 * and auto-play, the next episode, buffer and network, video and display, and the player's own
 * controls. Every row writes through [PlaybackSettingsViewModel] and shows its latest snapshot.
 */
@Composable
fun PlaybackSettingsContent(viewModel: PlaybackSettingsViewModel = hiltViewModel()) {
    // The four flows are collected with the lifecycle, so collection pauses while the screen is
    // stopped; playerSettings starts as null until the store's first value arrives.
    val playerSettings by viewModel.playerSettings.collectAsStateWithLifecycle()
    val addonNames by viewModel.autoPlayAddonNames.collectAsStateWithLifecycle()
    val pluginNames by viewModel.autoPlayPluginNames.collectAsStateWithLifecycle()
    val transparentLetterbox by viewModel.transparentLetterbox.collectAsStateWithLifecycle()
    // This scope is tied to this composition, so a write launched through onUpdate is cancelled if
    // the screen leaves composition before the write finishes.
    val scope = rememberCoroutineScope()
    // Holds the open picker, or null for none; it is held in remember rather than saved state, so
    // it is lost if the screen is recreated.
    var dialog by remember { mutableStateOf<PlaybackScreenDialog?>(null) }
    // Click handlers are not suspend, so this wraps any suspend call on the view model in a new
    // coroutine. For example, onUpdate { setPlayerPreference(p) } launches and returns at once,
    // and the row changes only when the new snapshot flows back.
    val onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit = { block -> scope.launch { viewModel.block() } }
    val listState = rememberLazyListState()
    // Nothing is drawn until the first snapshot arrives. The remembered state above is created
    // before this return, so it stays the same when the snapshot goes from null to a value.
    val settings = playerSettings ?: return

    Box(modifier = Modifier.fillMaxSize()) {
        // Each item has a fixed key, so the list keeps the identity of each card across
        // recompositions.
        LazyColumn(
            state = listState,
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
            modifier = Modifier.fillMaxSize(),
        ) {
            item(key = "player") {
                SettingsGroupCard(title = stringResource(R.string.playback_section_player), modifier = Modifier.fillMaxWidth()) {
                    SettingsActionRow(
                        title = stringResource(R.string.playback_player_preference),
                        subtitle = stringResource(R.string.playback_player_preference_sub),
                        value = playerPreferenceLabel(settings.playerPreference),
                        onClick = { dialog = PlaybackScreenDialog.PLAYER },
                    )
                    // The engine applies only to the internal player, so this row is disabled
                    // rather than hidden while the preference is EXTERNAL, and it still shows the
                    // stored engine.
                    SettingsActionRow(
                        title = stringResource(R.string.playback_player_engine),
                        subtitle = stringResource(R.string.playback_player_engine_sub),
                        value = playerEngineLabel(settings.internalPlayerEngine),
                        onClick = { dialog = PlaybackScreenDialog.ENGINE },
                        enabled = settings.playerPreference != PlayerPreference.EXTERNAL,
                    )
                }
            }
            item(key = "auto_play") {
                SettingsGroupCard(title = stringResource(R.string.essential_stream_selection), modifier = Modifier.fillMaxWidth()) {
                    // Auto-play source choices use the addon and plugin name lists collected
                    // above; both are empty until their flows first emit.
                    PlaybackAutoPlaySection(settings, addonNames, pluginNames, onUpdate)
                }
            }
            item(key = "next_episode") {
                SettingsGroupCard(title = stringResource(R.string.playback_section_next_episode), modifier = Modifier.fillMaxWidth()) {
                    NextEpisodeSettingsItems(settings, onUpdate)
                }
            }
            item(key = "buffer_network") {
                SettingsGroupCard(title = stringResource(R.string.playback_section_buffer_network), modifier = Modifier.fillMaxWidth()) {
                    BufferNetworkSettingsItems(settings, onUpdate)
                }
            }
            item(key = "video") {
                SettingsGroupCard(title = stringResource(R.string.playback_section_video), modifier = Modifier.fillMaxWidth()) {
                    SettingsActionRow(
                        title = stringResource(R.string.playback_frame_rate_matching),
                        subtitle = stringResource(R.string.playback_frame_rate_matching_sub),
                        value = frameRateMatchingLabel(settings.frameRateMatchingMode),
                        onClick = { dialog = PlaybackScreenDialog.FRAME_RATE },
                    )
                    // Frame-rate matching is set through the picker row above. The remaining video
                    // rows come from VideoSettingsItems, including resolution matching, which
                    // depends on it.
                    VideoSettingsItems(settings, transparentLetterbox, onUpdate)
                }
            }
            item(key = "player_ui") {
                SettingsGroupCard(title = stringResource(R.string.playback_section_player_ui), modifier = Modifier.fillMaxWidth()) {
                    PlayerUiSettingsItems(settings, onUpdate)
                }
            }
        }
        // The indicators are drawn in the same Box over the list and read listState to follow its
        // scroll position.
        SettingsVerticalScrollIndicators(listState = listState)
    }

    // The pickers are composed after the Box, so an open dialog sits over the list. Each onSelect
    // launches the write and closes the dialog at once, without waiting for the write to finish.
    when (dialog) {
        PlaybackScreenDialog.PLAYER -> SettingsSingleChoiceDialog(
            title = stringResource(R.string.playback_player_preference),
            options = PlayerPreference.entries.map { SettingsPickerOption(it, playerPreferenceLabel(it)) },
            selectedValue = settings.playerPreference,
            onSelect = { preference: PlayerPreference ->
                onUpdate { setPlayerPreference(preference) }
                dialog = null
            },
            onDismiss = { dialog = null },
        )
        PlaybackScreenDialog.ENGINE -> SettingsSingleChoiceDialog(
            title = stringResource(R.string.playback_player_engine),
            options = InternalPlayerEngine.entries.map { SettingsPickerOption(it, playerEngineLabel(it)) },
            selectedValue = settings.internalPlayerEngine,
            onSelect = { engine: InternalPlayerEngine ->
                onUpdate { setInternalPlayerEngine(engine) }
                dialog = null
            },
            onDismiss = { dialog = null },
        )
        // Off takes resolution matching down with it, which only works while the frame rate switches.
        PlaybackScreenDialog.FRAME_RATE -> SettingsSingleChoiceDialog(
            title = stringResource(R.string.playback_frame_rate_matching),
            options = FrameRateMatchingMode.entries.map { SettingsPickerOption(it, frameRateMatchingLabel(it)) },
            selectedValue = settings.frameRateMatchingMode,
            onSelect = { mode: FrameRateMatchingMode ->
                onUpdate { if (mode == FrameRateMatchingMode.OFF) disableAfrAndResolution() else setFrameRateMatchingMode(mode) }
                dialog = null
            },
            onDismiss = { dialog = null },
        )
        // No picker is open, so nothing extra is composed.
        null -> Unit
    }
}

/**
 * These labels are composable only because stringResource needs composition. The when has no else
 * branch, so adding a PlayerPreference entry will not compile until it gets a label here.
 */
@Composable
private fun playerPreferenceLabel(preference: PlayerPreference): String = when (preference) {
    PlayerPreference.INTERNAL -> stringResource(R.string.playback_player_internal)
    PlayerPreference.EXTERNAL -> stringResource(R.string.playback_player_external)
}

/**
 * The engine picker maps every InternalPlayerEngine entry through this label, so each entry needs
 * a branch.
 */
@Composable
private fun playerEngineLabel(engine: InternalPlayerEngine): String = when (engine) {
    InternalPlayerEngine.EXOPLAYER -> stringResource(R.string.playback_engine_exoplayer)
    InternalPlayerEngine.MVP_PLAYER -> stringResource(R.string.playback_engine_mpv)
}

/**
 * The frame-rate picker maps every FrameRateMatchingMode entry through this label; OFF, START and
 * START_STOP each get their own string.
 */
@Composable
private fun frameRateMatchingLabel(mode: FrameRateMatchingMode): String = when (mode) {
    FrameRateMatchingMode.OFF -> stringResource(R.string.playback_frame_rate_off)
    FrameRateMatchingMode.START -> stringResource(R.string.playback_frame_rate_start)
    FrameRateMatchingMode.START_STOP -> stringResource(R.string.playback_frame_rate_start_stop)
}

/** The next episode (auto-play, binge group, when it comes up), still watching, and what follows a film. */
@Composable
private fun NextEpisodeSettingsItems(settings: PlayerSettings, onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit) {
    // This toggle hands the view model the snapshot the row was drawn from, not a target value;
    // the other snapshot-taking toggles in this file follow the same pattern.
    SettingsToggleRow(
        title = stringResource(R.string.essential_autoplay_next_episode),
        subtitle = stringResource(R.string.essential_autoplay_next_episode_subtitle),
        checked = settings.streamAutoPlayNextEpisodeEnabled,
        onToggle = { onUpdate { toggleStreamAutoPlayNextEpisodeEnabled(settings) } },
    )
    // The binge group, fallback and reuse rows exist only while next-episode auto-play is on; they
    // are removed rather than disabled when it is off.
    if (settings.streamAutoPlayNextEpisodeEnabled) {
        BingeGroupForNextEpisodeRow(settings, onUpdate)
        NextEpisodeFallbackRow(settings, onUpdate)
        ReuseBingeGroupRow(settings, onUpdate)
    }
    SettingsToggleRow(
        title = stringResource(R.string.playback_preload_next_episode),
        subtitle = stringResource(R.string.playback_preload_next_episode_sub),
        checked = settings.preloadNextEpisodeSources,
        onToggle = { onUpdate { togglePreloadNextEpisodeSources(settings) } },
    )
    // This is derived on each composition; any mode other than PERCENTAGE is treated as the
    // minutes mode here.
    val byPercent = settings.nextEpisodeThresholdMode == NextEpisodeThresholdMode.PERCENTAGE
    SettingsActionRow(
        title = stringResource(R.string.playback_next_episode_threshold_mode),
        value = stringResource(if (byPercent) R.string.playback_threshold_percentage else R.string.playback_threshold_minutes),
        onClick = {
            onUpdate {
                // A click flips the mode: from PERCENTAGE it applies MINUTES_BEFORE_END, and from
                // any other mode it applies PERCENTAGE. The value text and the threshold item
                // below follow the next snapshot.
                applyNextEpisodeThresholdMode(
                    if (byPercent) NextEpisodeThresholdMode.MINUTES_BEFORE_END else NextEpisodeThresholdMode.PERCENTAGE,
                )
            }
        },
    )
    // Only the threshold item for the active mode is shown, so the other mode's threshold cannot
    // be edited until the mode is switched.
    if (byPercent) NextEpisodeThresholdPercentItem(settings, onUpdate) else NextEpisodeThresholdMinutesItem(settings, onUpdate)
    StillWatchingRow(settings, onUpdate)
    // The episode-count threshold appears only while the still-watching prompt is on.
    if (settings.stillWatchingEnabled) StillWatchingEpisodeThresholdItem(settings, onUpdate)
    SettingsToggleRow(
        title = stringResource(R.string.autoplay_post_play_recommendations),
        subtitle = stringResource(R.string.autoplay_post_play_recommendations_sub),
        checked = settings.postPlayRecommendationsEnabled,
        onToggle = { onUpdate { togglePostPlayRecommendationsEnabled(settings) } },
    )
    if (settings.postPlayRecommendationsEnabled) {
        // This slider is bounded from 80 to 100; a stored 90 shows as "90 %". Each slider change
        // launches its own write through onUpdate.
        SliderSettingsItem(
            label = stringResource(R.string.playback_post_play_movie_threshold),
            value = settings.postPlayMovieThresholdPercent,
            valueText = "${settings.postPlayMovieThresholdPercent} %",
            onValueChange = { percent -> onUpdate { updatePostPlayMovieThresholdPercent(percent) } },
            min = 80,
            max = 100,
        )
    }
}

/** The buffer engine and buffer sizes, parallel connections, and the on-demand cache. */
@Composable
private fun BufferNetworkSettingsItems(settings: PlayerSettings, onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit) {
    // Here enabled is the inverse of checked, so once the buffer engine is on the row is disabled.
    // This screen can therefore only turn the engine on, and a click always calls
    // enableBufferEngine rather than toggling.
    SettingsToggleRow(
        title = stringResource(R.string.playback_buffer_engine),
        subtitle = stringResource(R.string.playback_buffer_engine_sub),
        checked = settings.bufferEngineEnabled,
        onToggle = { onUpdate { enableBufferEngine() } },
        enabled = !settings.bufferEngineEnabled,
    )
    // The buffer size rows come from the shared helper and are fed the same snapshot and onUpdate.
    PlaybackBufferSettingsItems(settings, onUpdate)
    SettingsToggleRow(
        title = stringResource(R.string.playback_parallel_connections),
        subtitle = stringResource(R.string.playback_parallel_connections_sub),
        checked = settings.useParallelConnections,
        onToggle = { onUpdate { toggleUseParallelConnections(settings) } },
    )
    // The count and chunk-size sliders appear only while parallel connections are on.
    if (settings.useParallelConnections) {
        // The count's ceiling depends on the buffer engine: with it on the slider runs 2 to 16,
        // and with it off it runs 2 to 4.
        SliderSettingsItem(
            label = stringResource(R.string.playback_parallel_connection_count),
            value = settings.parallelConnectionCount,
            valueText = settings.parallelConnectionCount.toString(),
            onValueChange = { count -> onUpdate { applyParallelConnectionCount(count) } },
            min = 2,
            max = if (settings.bufferEngineEnabled) 16 else 4,
        )
        // The chunk-size slider steps through a fixed list rather than a continuous range: ten
        // values from 256 to 131072, each double the one before, shown with the kilobyte string.
        SliderSettingsItem(
            label = stringResource(R.string.playback_parallel_chunk_size),
            value = settings.parallelChunkSizeKb,
            valueText = stringResource(R.string.playback_kilobytes_value, settings.parallelChunkSizeKb),
            onValueChange = { kb -> onUpdate { applyParallelChunkSizeKb(kb) } },
            valueRange = listOf(256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072),
        )
    }
    // One click resets the network settings, with no confirmation step in this row.
    SettingsActionRow(
        title = stringResource(R.string.playback_network_reset),
        onClick = { onUpdate { resetNetworkSettings() } },
    )
    SettingsToggleRow(
        title = stringResource(R.string.playback_vod_cache),
        subtitle = stringResource(R.string.playback_vod_cache_sub),
        checked = settings.vodCacheEnabled,
        onToggle = { onUpdate { toggleVodCacheEnabled(settings) } },
    )
    if (settings.vodCacheEnabled) {
        // The size rows exist only while the cache is on. autoSize is read from the snapshot on
        // each composition.
        val autoSize = settings.vodCacheSizeMode == VodCacheSizeMode.AUTO
        // The click passes the current mode as a flag, so the mode written next is decided by
        // applyVodCacheSizeMode.
        SettingsActionRow(
            title = stringResource(R.string.playback_vod_cache_size_mode),
            value = stringResource(if (autoSize) R.string.playback_vod_cache_size_auto else R.string.playback_vod_cache_size_manual),
            onClick = { onUpdate { applyVodCacheSizeMode(autoSize) } },
        )
        if (!autoSize) {
            // The manual size slider shows only when the mode is not AUTO. It steps through ten
            // fixed sizes from 100 to 65536 and shows them with the megabyte string.
            SliderSettingsItem(
                label = stringResource(R.string.playback_vod_cache_size),
                value = settings.vodCacheSizeMb,
                valueText = stringResource(R.string.playback_megabytes_value, settings.vodCacheSizeMb),
                onValueChange = { mb -> onUpdate { applyVodCacheSizeMb(mb) } },
                valueRange = listOf(100, 250, 500, 1000, 2000, 4000, 8000, 16000, 32000, 65536),
            )
        }
    }
}

/** Resolution matching, Dolby Vision and HDR10+ handling, mpv's software fallback, the letterbox and performance mode. */
@Composable
private fun VideoSettingsItems(
    settings: PlayerSettings,
    transparentLetterbox: Boolean,
    onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit,
) {
    // Resolution matching is greyed out whenever frame-rate matching is OFF, though it keeps
    // showing its stored checked state.
    SettingsToggleRow(
        title = stringResource(R.string.playback_resolution_matching),
        subtitle = stringResource(R.string.playback_resolution_matching_sub),
        checked = settings.resolutionMatchingEnabled,
        onToggle = { onUpdate { toggleResolutionMatching(settings) } },
        enabled = settings.frameRateMatchingMode != FrameRateMatchingMode.OFF,
    )
    SettingsToggleRow(
        title = stringResource(R.string.playback_dv5_to_dv81),
        subtitle = stringResource(R.string.playback_dv5_to_dv81_sub),
        checked = settings.dv5ToDv81Enabled,
        onToggle = { onUpdate { toggleDv5ToDv81(settings) } },
    )
    SettingsToggleRow(
        title = stringResource(R.string.playback_dv7_to_dv81),
        subtitle = stringResource(R.string.playback_dv7_to_dv81_sub),
        checked = settings.dv7ToDv81PreserveMappingEnabled,
        onToggle = { onUpdate { toggleDv7ToDv81PreserveMapping(settings) } },
    )
    SettingsToggleRow(
        title = stringResource(R.string.playback_strip_hdr10_plus),
        subtitle = stringResource(R.string.playback_strip_hdr10_plus_sub),
        checked = settings.stripHdr10PlusSei,
        onToggle = { onUpdate { toggleStripHdr10PlusSei(settings) } },
    )
    // The software fallback row is hidden whenever the snapshot reports that the ExoPlayer engine
    // is in use.
    if (!settings.usesExoPlayerEngine) {
        SettingsToggleRow(
            title = stringResource(R.string.playback_mpv_hi10p_fallback),
            subtitle = stringResource(R.string.playback_mpv_hi10p_fallback_sub),
            checked = settings.mpvHi10pGnextSoftwareFallbackEnabled,
            onToggle = { onUpdate { toggleMpvHi10pGnextSoftwareFallback(settings) } },
        )
    }
    // This toggle reads the device-local flow rather than the profile snapshot, and passes that
    // current value to the view model.
    SettingsToggleRow(
        title = stringResource(R.string.playback_transparent_letterbox),
        subtitle = stringResource(R.string.playback_transparent_letterbox_sub),
        checked = transparentLetterbox,
        onToggle = { onUpdate { toggleTransparentLetterbox(transparentLetterbox) } },
    )
    SettingsToggleRow(
        title = stringResource(R.string.playback_performance_mode),
        subtitle = stringResource(R.string.playback_performance_mode_sub),
        checked = settings.sysalinPerformanceModeEnabled,
        onToggle = { onUpdate { toggleSysalinPerformanceMode(settings) } },
    )
}

/** What the player shows: loading screen and status, pause overlay, clock, chapters, parental guide, auto-skip. */
@Composable
private fun PlayerUiSettingsItems(settings: PlayerSettings, onUpdate: (suspend PlaybackSettingsViewModel.() -> Unit) -> Unit) {
    SettingsToggleRow(
        title = stringResource(R.string.settings_loading_overlay),
        subtitle = stringResource(R.string.settings_loading_overlay_subtitle),
        checked = settings.loadingOverlayEnabled,
        onToggle = { onUpdate { toggleLoadingOverlay(settings) } },
    )
    SettingsToggleRow(
        title = stringResource(R.string.playback_loading_status),
        subtitle = stringResource(R.string.playback_loading_status_sub),
        checked = settings.showPlayerLoadingStatus,
        onToggle = { onUpdate { toggleShowPlayerLoadingStatus(settings) } },
    )
    SettingsToggleRow(
        title = stringResource(R.string.playback_pause_overlay),
        subtitle = stringResource(R.string.playback_pause_overlay_sub),
        checked = settings.pauseOverlayEnabled,
        onToggle = { onUpdate { togglePauseOverlay(settings) } },
    )
    SettingsToggleRow(
        title = stringResource(R.string.playback_osd_clock),
        subtitle = stringResource(R.string.playback_osd_clock_sub),
        checked = settings.osdClockEnabled,
        onToggle = { onUpdate { toggleOsdClock(settings) } },
    )
    SettingsToggleRow(
        title = stringResource(R.string.playback_chapter_title),
        subtitle = stringResource(R.string.playback_chapter_title_sub),
        checked = settings.chapterTitleEnabled,
        onToggle = { onUpdate { toggleChapterTitle(settings) } },
    )
    SettingsToggleRow(
        title = stringResource(R.string.playback_exo_chapters),
        subtitle = stringResource(R.string.playback_exo_chapters_sub),
        checked = settings.exoChaptersEnabled,
        onToggle = { onUpdate { toggleExoChapters(settings) } },
    )
    SettingsToggleRow(
        title = stringResource(R.string.playback_parental_guide),
        subtitle = stringResource(R.string.playback_parental_guide_sub),
        checked = settings.parentalGuideEnabled,
        onToggle = { onUpdate { toggleParentalGuide(settings) } },
    )
    // Draws one row per AutoSkipSegmentType entry, checked when the entry is in the snapshot's
    // set; an empty set leaves every row unchecked.
    AutoSkipSegmentType.entries.forEach { segment ->
        val checked = segment in settings.autoSkipSegmentTypes
        // The title's when is an expression with no else, so a new segment type will not compile
        // until it gets a title. The toggle sends the segment together with the checked state the
        // row was drawn with.
        SettingsToggleRow(
            title = stringResource(
                when (segment) {
                    AutoSkipSegmentType.INTRO -> R.string.playback_auto_skip_intro
                    AutoSkipSegmentType.OUTRO -> R.string.playback_auto_skip_outro
                    AutoSkipSegmentType.RECAP -> R.string.playback_auto_skip_recap
                },
            ),
            checked = checked,
            onToggle = { onUpdate { toggleAutoSkipSegment(segment, checked) } },
        )
    }
}
