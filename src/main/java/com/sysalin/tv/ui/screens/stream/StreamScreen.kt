/*
 * Shows the streams for one title or episode, lets the user filter them by source, and plays the
 * stream the user picks or the one auto-play picks. State comes from the view model's ui state and
 * its two party flows. Streams go to StreamListItemContent, which turns them into a row builder
 * that the LazyColumn calls for each index. Focus is kept in maps of FocusRequesters keyed by chip
 * name and stream key: the list takes focus when its first streams arrive, Up from the first card
 * moves to a chip, and on return focus goes back to the stream that was played.
 */
package com.sysalin.tv.ui.screens.stream

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.FilterChip
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.core.streams.StreamBadgePlacement
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.kinohub.KinoHubAppLauncher
import com.sysalin.tv.ui.components.LoadingIndicator
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.theme.SysalinTheme
import kotlinx.coroutines.delay

/**
 * The streams of a title or episode, filterable by source. A stream picked here, or by auto-play,
 * goes to [onPlayStream] with the position to start from.
 */
@Composable
fun StreamScreen(
    onPlayStream: (Stream, startPositionMs: Long) -> Unit,
    viewModel: StreamScreenViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Null until the flow emits, so no stream is marked as the host's source at first.
    val partySource by viewModel.partySource.collectAsStateWithLifecycle(null)
    val sharedStream by viewModel.sharedStream.collectAsStateWithLifecycle(null)
    val hostLabel = stringResource(R.string.party_host)
    val context = LocalContext.current
    // Null means every source is shown. The value survives recreation, so the filter is still set
    // on return.
    val selectedAddonFilter = rememberSaveable { mutableStateOf<String?>(null) }
    // The stream played from the list, by its index: focus goes back to it on return.
    val focusedStreamIndex = rememberSaveable { mutableStateOf(-1) }
    // Filled as each chip is composed. The Up handler looks names up here, so Up does nothing for
    // a chip whose requester has not been made yet.
    val chipFocusRequesters = remember { mutableMapOf<String, FocusRequester>() }
    val restoreFocusRequester = remember { FocusRequester() }
    // Keyed by the stream keys built below, and passed to StreamListItemContent so the focus
    // effect and the rows share the same requesters.
    val streamFocusRequesters = remember { mutableMapOf<Any, FocusRequester>() }
    val firstCardHasFocus = remember { mutableStateOf(false) }
    val focusedStreamKey = remember { mutableStateOf<Any?>(null) }

    // Keyed on the auto-play stream, so the effect runs once per new pick. onStreamChosen sets
    // that stream back to null, which restarts the effect, and the restarted effect stops at the
    // null check. play launches in the view model's scope, so cancelling this effect does not stop
    // it.
    LaunchedEffect(state.directAutoPlayStream) {
        val stream = state.directAutoPlayStream ?: return@LaunchedEffect
        viewModel.onStreamChosen()
        viewModel.play(stream, context, onPlayStream)
    }

    val orderedAddonNames = state.addonStreams.map { it.addonName }
    // Filtering by a source with no streams gives an empty list, and then the loading or error
    // branch below can show instead of the list.
    val items = selectedAddonFilter.value?.let { filter -> state.allStreams.filter { it.addonName == filter } }
        ?: state.allStreams
    // The index makes each key unique even when two streams share a source and url or hash. For
    // example, the fourth item from source A with hash h gets the key "A|h|3". Changing the filter
    // shifts the indexes, so every key changes.
    val streamKeys = items.mapIndexed { index, stream -> "${stream.addonName}|${stream.url ?: stream.effectiveInfoHash}|$index" }
    // The list takes focus once its first streams arrive, so the remote starts on the first one;
    // retried while the page it came from still holds focus in the enter transition.
    LaunchedEffect(streamKeys.isNotEmpty()) {
        val key = streamKeys.firstOrNull() ?: return@LaunchedEffect
        // After a stream has been played (index 0 or more), focus goes to the restore requester
        // instead of the first card.
        val requester = if (focusedStreamIndex.value >= 0) restoreFocusRequester else streamFocusRequesters.getOrPut(key) { FocusRequester() }
        // Up to 10 tries with 80 ms between them, so about 800 ms of waiting plus frames. The
        // effect stops at the first request that succeeds.
        repeat(10) {
            if (requester.requestFocusAfterFrames()) return@LaunchedEffect
            delay(80)
        }
    }
    val onStreamSelected: (Stream) -> Unit = { stream ->
        // A link into the TV's apps (kinohub-open:) opens there instead of the player.
        val appLink = stream.externalUrl?.takeIf(KinoHubAppLauncher::isAppLink)
        if (appLink != null) KinoHubAppLauncher.open(context, appLink)
        else {
            // Index of the first equal stream in the filtered list, or -1 when it is not there,
            // for example the shared party stream. With -1 the list does not restore focus.
            focusedStreamIndex.value = items.indexOf(stream)
            // Marks auto-play as handled before playing, so a load that finishes later cannot pick
            // another stream.
            viewModel.onStreamChosen()
            viewModel.play(stream, context, onPlayStream)
        }
    }
    // Built on each recomposition, so the row builder always sees the current items, keys and
    // filter.
    val row = StreamListItemContent(
        items = items,
        khHeaders = emptyMap(),
        streams = state.allStreams,
        partySource = partySource,
        khRecommended = null,
        hasBadgeRules = state.hasBadgeRules,
        partySourceLabel = hostLabel,
        shouldRestoreFocusedStream = focusedStreamIndex.value >= 0,
        focusedStreamIndex = focusedStreamIndex.value,
        restoreFocusRequester = restoreFocusRequester,
        streamFocusRequesters = streamFocusRequesters,
        streamKeys = streamKeys,
        sharedStream = sharedStream,
        selectedAddonFilter = selectedAddonFilter.value,
        orderedAddonNames = orderedAddonNames,
        // Up from the first stream: the chip of the selected source, else the first that answered.
        onRequestChipFocus = { name ->
            (name ?: state.sourceChips.firstOrNull { it.status == SourceChipStatus.SUCCESS }?.name)
                ?.let { chipFocusRequesters[it] }?.let { runCatching { it.requestFocus() } }
        },
        showFileSizeBadges = true,
        showAddonLogo = true,
        badgePlacement = StreamBadgePlacement.BOTTOM,
        onStreamSelected = onStreamSelected,
        onFocusedStreamKeyChanged = { focusedStreamKey.value = it },
        firstCardHasFocus = firstCardHasFocus,
        focusedStreamKey = focusedStreamKey,
    )

    Box(modifier = Modifier.fillMaxSize().background(SysalinTheme.colors.background)) {
        viewModel.playbackInfo.backdrop?.let { StreamBackdrop(imageUrl = it, dimmed = false) }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(SysalinTheme.spacing.xl),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)
        ) {
            Text(text = state.title, color = SysalinTheme.colors.textPrimary, style = MaterialTheme.typography.headlineSmall)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                // A chip is enabled only after its source answered with SUCCESS. Clicking the
                // selected chip again clears the filter.
                items(state.sourceChips, key = { it.name }) { chip ->
                    FilterChip(
                        selected = selectedAddonFilter.value == chip.name,
                        onClick = {
                            selectedAddonFilter.value = if (selectedAddonFilter.value == chip.name) null else chip.name
                        },
                        enabled = chip.status == SourceChipStatus.SUCCESS,
                        modifier = Modifier.focusRequester(chipFocusRequesters.getOrPut(chip.name) { FocusRequester() }),
                    ) { Text(text = chip.name) }
                }
            }
            when {
                // The spinner shows only while nothing is listed. Once any stream arrives the list
                // shows, even while other sources are still loading.
                state.isLoading && items.isEmpty() -> LoadingIndicator()
                state.error != null && items.isEmpty() -> Text(text = state.error.orEmpty(), color = SysalinTheme.colors.error)
                // The side padding leaves room for the focused card, which scales up past its width.
                else -> LazyColumn(contentPadding = PaddingValues(start = SysalinTheme.spacing.xxxl, end = SysalinTheme.spacing.xxxl, bottom = SysalinTheme.spacing.xl)) {
                    // Its key "party-shared" has no "|", so it can never match a stream key.
                    sharedStream?.let { shared ->
                        item(key = "party-shared") {
                            StreamCard(
                                stream = shared.stream,
                                onClick = { onStreamSelected(shared.stream) },
                                isKinoHubRecommended = false,
                                showFileSizeBadges = true,
                                showAddonLogo = true,
                                badgePlacement = StreamBadgePlacement.BOTTOM,
                                dimForBadgeFilter = false,
                                focusRequester = remember { FocusRequester() },
                                onFocused = {},
                                onMoveUp = null,
                                partySourceLabel = shared.memberName ?: hostLabel,
                            )
                        }
                    }
                    // row is given the LazyItemScope and the index, and looks up the stream in
                    // items itself.
                    items(count = items.size, key = { streamKeys[it] }) { index -> row(this, index) }
                }
            }
        }
    }
}
