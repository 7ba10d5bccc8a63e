/*
 * Performs one stream load for the view model's current content by collecting the repository flow
 * through a StreamLoadCollector that shares the same Ref holders. Because collect suspends until
 * the flow completes, the steps after it see the final values the collector left in those holders.
 * They apply a last forced selection and close the direct auto-play flow if it never resolved a
 * target.
 */
package com.sysalin.tv.ui.screens.stream

import com.sysalin.tv.data.local.CachedStreamLink
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.domain.model.AddonStreams
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

internal class StreamLoadInner(
    private val viewModel: StreamScreenViewModel,
    private val forceRefresh: Boolean,
    private val persistedBingeGroup: String?,
    private val autoSelectTriggered: Ref.BooleanRef,
    private val lastSuccessData: Ref.ObjectRef<List<AddonStreams>?>,
    private val resolvedAutoPlayTarget: Ref.BooleanRef,
    private val timeoutElapsed: Ref.BooleanRef,
    private val isUnlimitedTimeout: Boolean,
    private val directFlowActive: Boolean,
    private val installedAddonOrder: List<String>,
    private val preferredServerNames: Set<String>,
    private val playerSettings: PlayerSettings,
    private val khRestore: Boolean,
    private val persistedFilename: String?,
    private val persistedInfoHash: String?,
    private val khRemembered: CachedStreamLink?,
    private val debridPreparationLaunched: Ref.BooleanRef,
) {
    suspend fun run() {
        viewModel.streamRepository.getStreamsFromAllAddons(
            type = viewModel.contentType,
            videoId = viewModel.videoId,
            season = viewModel.season,
            episode = viewModel.episode,
            forceRefresh = forceRefresh,
            bingeGroup = persistedBingeGroup,
        ).collect(
            StreamLoadCollector(
                lastSuccessData,
                autoSelectTriggered,
                resolvedAutoPlayTarget,
                viewModel,
                timeoutElapsed,
                isUnlimitedTimeout,
                directFlowActive,
                persistedBingeGroup,
                installedAddonOrder,
                preferredServerNames,
                playerSettings,
                khRestore,
                persistedFilename,
                persistedInfoHash,
                khRemembered,
                debridPreparationLaunched,
                forceRefresh,
            ),
        )
        // If no emission triggered auto-select, apply the last successful list once with force =
        // true. If the flow never produced a Success, lastSuccessData is still null and nothing is
        // applied, but the flag is still set.
        if (!autoSelectTriggered.element) {
            autoSelectTriggered.element = true
            lastSuccessData.element?.let { data ->
                LoadStreamsSupport.applySuccess(
                    installedAddonOrder, preferredServerNames, viewModel, khRestore,
                    resolvedAutoPlayTarget, persistedBingeGroup, persistedFilename, persistedInfoHash,
                    playerSettings, khRemembered, data, force = true,
                )
            }
        }
        // Called only after the flow has finished, regardless of how auto-selection ended.
        viewModel.markRemainingSourceChipsAsError()
        // The direct flow is still on but no target was resolved, for example when the flow ended
        // before the timeout and without a binge-group match. Turn the flow off, clear the loading
        // and overlay state, and release the auto-next overlay.
        if (viewModel.directAutoPlayFlowEnabledForSession && !resolvedAutoPlayTarget.element) {
            viewModel.directAutoPlayFlowEnabledForSession = false
            viewModel._uiState.update {
                it.copy(
                    isLoading = false,
                    isDirectAutoPlayPending = false,
                    showDirectAutoPlayOverlay = false,
                    directAutoPlayMessage = null,
                )
            }
            viewModel.externalPlaybackTracker.releaseAutoNextOverlay(true)
        }
    }
}
