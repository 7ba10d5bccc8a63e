/*
 * Reacts to each emission of the multi-addon stream load by updating the view model's UI state and
 * deciding whether a stream can be auto-played. The Ref holders are shared with StreamLoadInner,
 * which builds this collector and reads the same holders after the flow ends. That lets the
 * collector carry the last successful list, whether auto-select fired, whether a target was
 * resolved, whether the wait timed out, and debrid preparation state across emissions and back to
 * the caller. Success runs a normal apply first, then either a forced apply once the timeout has
 * elapsed or an early binge-group match before it. Error and Loading only adjust loading and
 * overlay state.
 */
package com.sysalin.tv.ui.screens.stream

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.player.StreamAutoPlaySelector
import com.sysalin.tv.data.local.CachedStreamLink
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.StreamDebridCacheState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class StreamLoadCollector(
    private val lastSuccessData: Ref.ObjectRef<List<AddonStreams>?>,
    private val autoSelectTriggered: Ref.BooleanRef,
    private val resolvedAutoPlayTarget: Ref.BooleanRef,
    private val viewModel: StreamScreenViewModel,
    private val timeoutElapsed: Ref.BooleanRef,
    private val isUnlimitedTimeout: Boolean,
    private val directFlowActive: Boolean,
    private val persistedBingeGroup: String?,
    private val installedAddonOrder: List<String>,
    private val preferredServerNames: Set<String>,
    private val playerSettings: PlayerSettings,
    private val khRestore: Boolean,
    private val persistedFilename: String?,
    private val persistedInfoHash: String?,
    private val khRemembered: CachedStreamLink?,
    private val debridPreparationLaunched: Ref.BooleanRef,
    private val forceRefresh: Boolean,
) : FlowCollector<NetworkResult<List<AddonStreams>>> {

    override suspend fun emit(value: NetworkResult<List<AddonStreams>>) {
        when (value) {
            is NetworkResult.Success -> {
                // Stored before any early return, so StreamLoadInner can still run a forced apply
                // on the latest list after the flow completes.
                lastSuccessData.element = value.data
                // The first pass is not forced. It may set resolvedAutoPlayTarget, which the guard
                // below reads straight away.
                LoadStreamsSupport.applySuccess(
                    installedAddonOrder,
                    preferredServerNames,
                    viewModel,
                    khRestore,
                    resolvedAutoPlayTarget,
                    persistedBingeGroup,
                    persistedFilename,
                    persistedInfoHash,
                    playerSettings,
                    khRemembered,
                    value.data,
                    force = false,
                )
                // Runs on every success. It receives the shared debridPreparationLaunched holder,
                // so its state carries across emissions.
                LoadStreamsSupport.launchDirectDebridPreparationIfNeeded(
                    debridPreparationLaunched, viewModel, playerSettings, installedAddonOrder, value.data,
                )
                // Once a target exists or the session is already handled, later emissions only
                // refresh the stream list through the calls above.
                if (autoSelectTriggered.element || resolvedAutoPlayTarget.element || viewModel.autoPlayHandledForSession) return
                // timeoutElapsed is only read here, never set. After it flips, each emission
                // re-applies the list with force = true.
                if (timeoutElapsed.element) {
                    LoadStreamsSupport.applySuccess(
                        installedAddonOrder, preferredServerNames, viewModel, khRestore,
                        resolvedAutoPlayTarget, persistedBingeGroup, persistedFilename, persistedInfoHash,
                        playerSettings, khRemembered, value.data, force = true,
                    )
                    // Marking the trigger stops later emissions and the end-of-flow pass in
                    // StreamLoadInner from applying again.
                    if (resolvedAutoPlayTarget.element) {
                        autoSelectTriggered.element = true
                    } else if (viewModel.directAutoPlayFlowEnabledForSession && !isUnlimitedTimeout) {
                        // Keep waiting while any torrent's debrid cache state is still being checked
                        val hasTorrentStillChecking = value.data.any { group ->
                            group.streams.any { stream -> stream.isTorrent && stream.debridCacheStatus?.state == StreamDebridCacheState.CHECKING }
                        }
                        // Returning early leaves the session unhandled and the overlay visible, so
                        // the next emission with updated cache states decides again.
                        if (hasTorrentStillChecking) return
                        // No target was found and nothing is still checking, so direct auto-play
                        // is abandoned. Setting the handled flag makes the guard above return on
                        // every later emission.
                        viewModel.autoPlayHandledForSession = true
                        viewModel.directAutoPlayFlowEnabledForSession = false
                        viewModel._uiState.update {
                            it.copy(
                                isDirectAutoPlayPending = false,
                                showDirectAutoPlayOverlay = false,
                                directAutoPlayMessage = null,
                            )
                        }
                    }
                } else if (directFlowActive && persistedBingeGroup != null) {
                    // Before the timeout, only a persisted binge group allows an early pick.
                    // Groups are ordered by installed addon order and preferred servers, then
                    // flattened, so the selector sees the streams in priority order.
                    val orderedStreams = StreamAutoPlaySelector.orderAddonStreams(
                        value.data, installedAddonOrder, preferredServerNames,
                    ).flatMap { it.streams }
                    val selectedStream = StreamAutoPlaySelector.selectAutoPlayStream(
                        streams = orderedStreams,
                        mode = playerSettings.streamAutoPlayMode,
                        regex = playerSettings.streamAutoPlayRegex,
                        source = playerSettings.streamAutoPlaySource,
                        installedAddonNames = installedAddonOrder.toSet(),
                        selectedAddons = playerSettings.streamAutoPlaySelectedAddons,
                        selectedPlugins = playerSettings.streamAutoPlaySelectedPlugins,
                        bingeGroup = persistedBingeGroup,
                        allowCachedAutoSelection = true,
                        bingeGroupMatchingEnabled = true,
                    )
                    // A null result changes nothing. The next success emission tries the match
                    // again with the larger list.
                    if (selectedStream != null) {
                        resolvedAutoPlayTarget.element = true
                        autoSelectTriggered.element = true
                        viewModel._uiState.update { current ->
                            current.copy(directAutoPlayStream = selectedStream, showDirectAutoPlayOverlay = true)
                        }
                    }
                }
            }
            is NetworkResult.Error -> {
                val errorState = value
                // Clearing this flag also means the cleanup block at the end of
                // StreamLoadInner.run, which checks it, does not run for this load.
                if (viewModel.directAutoPlayFlowEnabledForSession) {
                    viewModel.directAutoPlayFlowEnabledForSession = false
                }
                viewModel._uiState.update {
                    it.copy(
                        isLoading = false,
                        isDirectAutoPlayPending = false,
                        showDirectAutoPlayOverlay = false,
                        directAutoPlayMessage = null,
                        error = errorState.message,
                    )
                }
            }
            is NetworkResult.Loading -> {
                // The spinner shows only on a forced refresh or when no streams are listed yet.
                // For example, a non-forced reload with 12 streams already shown keeps the list
                // visible without a spinner.
                viewModel._uiState.update { current ->
                    current.copy(
                        isLoading = forceRefresh || current.allStreams.isEmpty(),
                        showDirectAutoPlayOverlay = if (viewModel.directAutoPlayFlowEnabledForSession) {
                            true
                        } else {
                            current.showDirectAutoPlayOverlay
                        },
                    )
                }
            }
        }
    }
}
