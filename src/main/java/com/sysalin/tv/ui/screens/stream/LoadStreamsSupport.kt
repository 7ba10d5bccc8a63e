/*
 * Applies each answer of one stream load to StreamScreenViewModel's UI state. applySuccess
 * reorders and badges the streams, updates the list and source chips, and may choose one auto-play
 * target. launchDirectDebridPreparationIfNeeded may start debrid preparation. The caller passes a
 * Ref.BooleanRef to each function and must reuse it for every answer of the same load. That is how
 * "already resolved" and "already launched" carry from one answer to the next.
 */
package com.sysalin.tv.ui.screens.stream

import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.player.StreamAutoPlaySelector
import com.sysalin.tv.data.local.CachedStreamLink
import com.sysalin.tv.data.local.PlayerSettings
import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.Stream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The steps a stream load applies to each answer of the stream flow. */
internal object LoadStreamsSupport {

    /**
     * Lists [data] in the user's order and marks the sources that answered. Unless a target is
     * resolved already, a remembered stream ([khRemembered], matched by file name or info hash)
     * is picked again when [khRestore]; and on a [force] pass the auto-play settings pick one.
     */
    fun applySuccess(
        installedAddonOrder: List<String>,
        preferredServerNames: Set<String>,
        vm: StreamScreenViewModel,
        khRestore: Boolean,
        resolvedRef: Ref.BooleanRef,
        bingeGroup: String?,
        filename: String?,
        infoHash: String?,
        playerSettings: PlayerSettings,
        khRemembered: CachedStreamLink?,
        data: List<AddonStreams>,
        force: Boolean,
    ) {
        // Groups are put in installed-addon and preferred-server order first, then each group's
        // streams get their badges; the groups are copied, not changed in place.
        val ordered = StreamAutoPlaySelector.orderAddonStreams(data, installedAddonOrder, preferredServerNames)
            .map { it.copy(streams = vm.streamBadgePresentation.withBadges(it.streams, vm.badgeFilters)) }
        // The flattened list keeps that group order, so selection further down sees streams in the
        // same order as the screen.
        val streams = ordered.flatMap { it.streams }
        // Names of the addons present in this answer; duplicates collapse into one.
        val answered = ordered.map { it.addonName }.toSet()
        vm._uiState.update { state ->
            val known = state.sourceChips.map { it.name }.toSet()
            // isLoading stays true only while no stream has arrived and some chip that has not
            // answered is still LOADING. For example, with chips A and B both LOADING and an
            // answer holding only A with no streams, loading stays on because of B. Answered chips
            // turn SUCCESS, and answering addons without a chip are appended as SUCCESS.
            state.copy(
                addonStreams = ordered,
                allStreams = streams,
                isLoading = streams.isEmpty() && state.sourceChips.any { it.status == SourceChipStatus.LOADING && it.name !in answered },
                error = null,
                sourceChips = state.sourceChips.map { if (it.name in answered) it.copy(status = SourceChipStatus.SUCCESS) else it } +
                    (answered - known).map { SourceChip(it, SourceChipStatus.SUCCESS) },
            )
        }
        // Once a target is resolved for this load, or direct auto-play is off for the session,
        // later answers only refresh the list.
        if (resolvedRef.element || !vm.directAutoPlayFlowEnabledForSession) return

        // A remembered stream is looked up only when khRestore is set.
        val remembered = if (khRestore) rememberedStream(streams, khRemembered, filename, infoHash) else null
        // A remembered match wins. Without one, the auto-play settings choose only on a force
        // pass; otherwise nothing is chosen and the function returns.
        val selected = remembered ?: if (force) {
            StreamAutoPlaySelector.selectAutoPlayStream(
                streams = streams,
                mode = playerSettings.streamAutoPlayMode,
                regex = playerSettings.streamAutoPlayRegex,
                source = playerSettings.streamAutoPlaySource,
                installedAddonNames = installedAddonOrder.toSet(),
                selectedAddons = playerSettings.streamAutoPlaySelectedAddons,
                selectedPlugins = playerSettings.streamAutoPlaySelectedPlugins,
                bingeGroup = bingeGroup,
                allowCachedAutoSelection = true,
                bingeGroupMatchingEnabled = bingeGroup != null,
            )
        } else {
            null
        } ?: return

        // Marks the load as resolved so later answers skip selection.
        resolvedRef.element = true
        vm.autoPlayHandledForSession = true
        // Clears the pending flag and shows the overlay with the chosen stream.
        vm._uiState.update {
            it.copy(
                isDirectAutoPlayPending = false,
                showDirectAutoPlayOverlay = true,
                directAutoPlayStream = selected,
            )
        }
    }

    /**
     * Debrid torrents are turned into playable links by the debrid service; the preparation is
     * started once per load, when the answers hold such a stream and auto-play may pick it.
     */
    fun launchDirectDebridPreparationIfNeeded(
        launchedRef: Ref.BooleanRef,
        vm: StreamScreenViewModel,
        playerSettings: PlayerSettings,
        installedAddonOrder: List<String>,
        data: List<AddonStreams>,
    ) {
        // Starts at most once per load, and never when direct auto-play is off for the session.
        if (launchedRef.element || !vm.directAutoPlayFlowEnabledForSession) return
        // The flag stays unset here, so a later answer that does hold a debrid stream can still
        // launch the preparation.
        if (data.none { group -> group.streams.any { it.isDirectDebrid } }) return
        launchedRef.element = true
        // Unlike applySuccess, this orders with an empty preferred-server set and does not add
        // badges.
        val streams = StreamAutoPlaySelector.orderAddonStreams(data, installedAddonOrder, emptySet()).flatMap { it.streams }
        // Runs in viewModelScope without waiting; a non-null episode marks the content as an
        // episode.
        vm.viewModelScope.launch { vm.directDebridStreamPreparer.prepare(streams, vm.season, vm.episode, isEpisode = vm.episode != null) }
    }

    private fun rememberedStream(
        streams: List<Stream>,
        remembered: CachedStreamLink?,
        filename: String?,
        infoHash: String?,
    ): Stream? {
        // An explicit filename or info hash overrides the remembered one. Only the wanted hash is
        // lowercased, so a remembered "ABC" is compared as "abc" against effectiveInfoHash as
        // stored.
        val wantedFile = filename ?: remembered?.filename
        val wantedHash = (infoHash ?: remembered?.infoHash)?.lowercase()
        // With nothing to match, the result is null rather than the first stream.
        if (wantedFile == null && wantedHash == null) return null
        // Returns the first stream in list order that matches either the hash or the file name.
        return streams.firstOrNull { stream ->
            (wantedHash != null && stream.effectiveInfoHash == wantedHash) ||
                (wantedFile != null && stream.behaviorHints?.filename == wantedFile)
        }
    }
}
