/*
 * Renders the player's stream list card and the horizontal row of source filter chips, plus a
 * helper that scrolls a lazy row to a chip and focuses it. StreamItem wraps a TV Card around
 * KinoHubStreamRow and can take over Up and Left key presses. AddonFilterChips lays chips out as
 * an optional refresh chip at index 0, then the "All" chip, then one chip per name. It tracks the
 * focused chip in focusedChipIndex, which is shared by the key handler, moveFocusTo, the chips'
 * focus callbacks and several effects. Left and right keys move that index, select the addon under
 * it when it is selectable, and request focus a frame later through focusChip.
 */
package com.sysalin.tv.ui.screens.player

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.tv.material3.Border
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Card
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.sysalin.tv.R
import com.sysalin.tv.core.streams.StreamBadgePlacement
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.kinohub.KinoHubStreamRow
import com.sysalin.tv.ui.components.RefreshFilterChip
import com.sysalin.tv.ui.components.SourceChipItem
import com.sysalin.tv.ui.components.SourceChipStatus
import com.sysalin.tv.ui.components.SourceStatusFilterChip
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.contentTextDirection
import com.sysalin.tv.ui.util.toAbsoluteAlignment
import kotlinx.coroutines.launch
import androidx.compose.runtime.withFrameNanos
import java.util.concurrent.atomic.AtomicLong

/**
 * Stream list item card
 */
@Composable
fun StreamItem(
    stream: Stream,
    focusRequester: FocusRequester? = null,
    requestInitialFocus: Boolean = true,
    isCurrentStream: Boolean = false,
    showFileSizeBadges: Boolean = true,
    showAddonLogo: Boolean = true,
    streamBadgePlacement: StreamBadgePlacement = StreamBadgePlacement.BOTTOM,
    onClick: () -> Unit,
    onFocused: ((Boolean) -> Unit)? = null,
    onUpOverride: (() -> Unit)? = null,
    onLeftFromCard: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val unknownStreamLabel = stringResource(R.string.stream_unknown)
    val displayName = remember(stream, unknownStreamLabel) { stream.getDisplayNameOrNull() ?: unknownStreamLabel }
    val displayDescription = remember(stream) { stream.getDisplayDescription() }
    val hasBadges = if (stream.badges.isNotEmpty()) true else showFileSizeBadges && (stream.behaviorHints?.videoSize != null)
    val badgeLogoSize = remember(density) { with(density) { (SysalinTheme.spacing.xxl).roundToPx() * 2 } }
    val addonLogo = stream.addonLogo
    val logoRequest: ImageRequest? = remember(context, addonLogo, badgeLogoSize) {
        addonLogo?.let { data ->
            ImageRequest.Builder(context)
                .data(data)
                .size(badgeLogoSize, badgeLogoSize)
                .memoryCacheKey("${data}_${badgeLogoSize}x${badgeLogoSize}")
                .crossfade(true)
                .build()
        }
    }

    // The focus requester is attached only when requestInitialFocus is true. Each key override is
    // added only when its callback is given.
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .then(if (focusRequester != null && requestInitialFocus) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focusState -> onFocused?.invoke(focusState.isFocused) }
            .then(
                if (onUpOverride == null) {
                    Modifier
                } else {
                    // Only the key-down of Up is consumed and returning true stops the default
                    // focus move. The matching key-up and every other key return false and pass
                    // through.
                    Modifier.onKeyEvent { event ->
                        val shouldConsume =
                            event.nativeKeyEvent.action == AndroidKeyEvent.ACTION_DOWN &&
                                event.key == Key.DirectionUp
                        if (shouldConsume) {
                            onUpOverride()
                        }
                        shouldConsume
                    }
                }
            )
            .then(
                if (onLeftFromCard == null) {
                    Modifier
                } else {
                    // Same pattern as the Up override. Consuming Left keeps focus on the card and
                    // hands the move to the caller.
                    Modifier.onKeyEvent { event ->
                        val shouldConsume =
                            event.nativeKeyEvent.action == AndroidKeyEvent.ACTION_DOWN &&
                                event.key == Key.DirectionLeft
                        if (shouldConsume) {
                            onLeftFromCard()
                        }
                        shouldConsume
                    }
                }
            ),
        shape = CardDefaults.shape(shape = RoundedCornerShape(SysalinTheme.radii.md)),
        colors = CardDefaults.colors(
            containerColor = SysalinTheme.colors.backgroundElevated,
            focusedContainerColor = SysalinTheme.colors.backgroundElevated
        ),
        scale = CardDefaults.scale(focusedScale = 1.04f),
        border = CardDefaults.border(
            border = Border(
                border = BorderStroke(
                    SysalinTheme.spacing.hairline,
                    if (isCurrentStream) {
                        // The stroke is a hairline in both branches and only its color changes, so
                        // the current stream stays outlined even when the card is not focused.
                        SysalinTheme.colors.primary.copy(alpha = 0.65f)
                    } else {
                        Color.Transparent
                    }
                ),
                shape = RoundedCornerShape(SysalinTheme.radii.md)
            ),
            focusedBorder = Border(
                border = SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs),
                shape = RoundedCornerShape(SysalinTheme.radii.md)
            )
        )
    ) {
        KinoHubStreamRow(stream, false)
    }
}

@Composable
private fun ColumnScope.StreamItemLabelRow(
    displayName: String,
    isCurrentStream: Boolean
) {
    // The row is aligned to the absolute side that matches the text direction detected from the
    // name, so a right-to-left name sits on the right even in a left-to-right layout.
    Row(
        modifier = Modifier.align(toAbsoluteAlignment(contentTextDirection(displayName))),
        horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = displayName,
            style = MaterialTheme.typography.titleMedium.copy(
                textDirection = contentTextDirection(displayName)
            ),
            color = SysalinTheme.colors.textPrimary
        )
        if (isCurrentStream) {
            // The 999.dp corner radius is far larger than the pill's height, so both ends come out
            // fully round.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(SysalinTheme.colors.primary.copy(alpha = 0.2f))
                    .padding(horizontal = SysalinTheme.spacing.sm, vertical = SysalinTheme.spacing.xs)
            ) {
                Text(
                    text = stringResource(R.string.sources_playing),
                    style = MaterialTheme.typography.labelSmall,
                    color = SysalinTheme.colors.primary
                )
            }
        }
    }
}

/**
 * Scrolls the chip at [index] into view when it is not visible and requests focus on it.
 */
suspend fun LazyListState.focusChip(
    index: Int,
    chipFocusRequesters: List<FocusRequester>
): Boolean {
    // An index outside the requester list returns false straight away, without scrolling.
    val requester = chipFocusRequesters.getOrNull(index) ?: return false
    val visibleItems = layoutInfo.visibleItemsInfo
    // Scrolls only when the chip is not laid out. Waiting one frame lets the chip compose and
    // attach its requester before focus is requested.
    if (visibleItems.none { it.index == index }) {
        scrollToItem(index)
        withFrameNanos { }
    }
    // requestFocus throws when its requester is not attached to any node. runCatching turns that
    // into a false result instead of a crash.
    return runCatching {
        requester.requestFocus()
    }.getOrDefault(false)
}

/**
 * Filter chips for addon/source selection
 */
@Composable
fun AddonFilterChips(
    addons: List<String>,
    sourceChips: List<SourceChipItem> = emptyList(),
    selectedAddon: String?,
    isStillFetching: Boolean = false,
    onRefresh: (() -> Unit)? = null,
    onAddonSelected: (String?) -> Unit,
    externalFocusRequesters: List<FocusRequester>? = null,
    externalOrderedNames: List<String>? = null,
    onUpKey: (() -> Unit)? = null,
    onFocusIndexChanged: (Int) -> Unit = {},
    chipListState: LazyListState = rememberLazyListState(),
    debugTag: String = "AddonFilterChips"
) {
    val layoutDirection = LocalLayoutDirection.current
    val isRtl = layoutDirection == LayoutDirection.Rtl
    // For duplicate names, associateBy keeps the last chip.
    val chipByName = sourceChips.associateBy { it.name }
    // Addon names come first, then any chip names not already present. For example, addons [A, B]
    // and chips [B, C] give [A, B, C].
    val orderedNames = externalOrderedNames ?: remember(addons, sourceChips) {
        buildList {
            addAll(addons)
            sourceChips.forEach { chip ->
                if (!contains(chip.name)) add(chip.name)
            }
        }
    }
    val hasRefreshChip = onRefresh != null

    val refreshChipFocusRequester = remember { FocusRequester() }
    val allChipFocusRequester = remember { FocusRequester() }
    val addonFocusRequesters = remember { mutableMapOf<String, FocusRequester>() }
    // Index layout is [refresh?, All, names...]. Requesters are reused per name from
    // addonFocusRequesters, so reordering names keeps each chip's requester. An external list must
    // follow the same layout and length.
    val chipFocusRequesters = externalFocusRequesters ?: remember(orderedNames) {
        buildList {
            if (hasRefreshChip) add(refreshChipFocusRequester)
            add(allChipFocusRequester)
            orderedNames.forEach { name ->
                add(addonFocusRequesters.getOrPut(name) { FocusRequester() })
            }
        }
    }

    val chipRowHasFocus = remember { mutableStateOf(false) }
    val refreshHasFocus = remember { mutableStateOf(false) }
    // Computed only once, at first composition. With a refresh chip and "B" at position 1, the
    // start index is 3. A name that is not listed gives indexOf -1, which falls back to the "All"
    // chip (1, or 0 without refresh).
    val focusedChipIndex = remember {
        mutableStateOf(
            if (hasRefreshChip) {
                if (selectedAddon == null) 1 else maxOf(orderedNames.indexOf(selectedAddon) + 2, 1)
            } else {
                if (selectedAddon == null) 0 else maxOf(orderedNames.indexOf(selectedAddon) + 1, 0)
            }
        )
    }

    // Keep the focused chip in line with the selected addon
    LaunchedEffect(selectedAddon, orderedNames) {
        // Index 0 is the refresh chip when there is one; then the current focus is left alone.
        if (refreshHasFocus.value || (hasRefreshChip && focusedChipIndex.value == 0)) return@LaunchedEffect
        // This is the index of the last name chip. With a refresh chip and 3 names it is 4.
        val lastIndex = if (hasRefreshChip) orderedNames.size + 1 else orderedNames.size
        // When the list has shrunk, the stale index is pulled back to the last chip, but never
        // below the "All" chip.
        if (focusedChipIndex.value > lastIndex) {
            focusedChipIndex.value = maxOf(lastIndex, if (hasRefreshChip) 1 else 0)
        }
        // Maps the focused index back to an addon name, with null meaning the "All" chip.
        val focusedAddon = if (hasRefreshChip) {
            if (focusedChipIndex.value == 1) null else orderedNames.getOrNull(focusedChipIndex.value - 2)
        } else {
            if (focusedChipIndex.value == 0) null else orderedNames.getOrNull(focusedChipIndex.value - 1)
        }
        // Nothing to do when focus already sits on the selected addon.
        if (focusedAddon == selectedAddon) return@LaunchedEffect
        val targetIndex = if (hasRefreshChip) {
            if (selectedAddon == null) 1 else maxOf(orderedNames.indexOf(selectedAddon) + 2, 1)
        } else {
            if (selectedAddon == null) 0 else maxOf(orderedNames.indexOf(selectedAddon) + 1, 0)
        }
        focusedChipIndex.value = targetIndex.coerceIn(0, lastIndex)
        // The index is updated either way, but real focus moves only when the chip row already
        // holds focus, so focus is not pulled away from elsewhere on screen.
        if (!chipRowHasFocus.value) return@LaunchedEffect
        withFrameNanos { }
        chipListState.focusChip(targetIndex, chipFocusRequesters)
    }

    val scope = rememberCoroutineScope()

    // Event time of the last handled left/right key, so the same event is not handled twice
    val lastKeyEventTime = remember { AtomicLong(0L) }

    // Sets the tracked index first, because the refresh chip's canFocus and the effects below read
    // it.
    fun moveFocusTo(targetIndex: Int) {
        focusedChipIndex.value = targetIndex
        // Moving to the refresh chip selects nothing. It only marks the refresh chip as focused
        // and requests focus after a frame.
        if (hasRefreshChip && targetIndex == 0) {
            refreshHasFocus.value = true
            scope.launch {
                withFrameNanos { }
                chipListState.focusChip(0, chipFocusRequesters)
            }
            return
        }
        refreshHasFocus.value = false
        val addon = if (hasRefreshChip) {
            if (targetIndex != 1) orderedNames.getOrNull(targetIndex - 2) else null
        } else if (targetIndex != 0) {
            orderedNames.getOrNull(targetIndex - 1)
        } else {
            null
        }
        // Moving focus between chips selects a selectable addon immediately, so selection follows
        // focus.
        val isSelectable = addon == null || (addons.contains(addon) &&
            (chipByName[addon]?.status ?: SourceChipStatus.SUCCESS) == SourceChipStatus.SUCCESS)
        if (isSelectable) {
            onAddonSelected(addon)
        }
        // The focus request runs in a coroutine one frame later, so any recomposition triggered by
        // onAddonSelected finishes before focus moves.
        scope.launch {
            withFrameNanos { }
            chipListState.focusChip(targetIndex, chipFocusRequesters)
        }
    }

    // When the index changes while the row does not hold focus, this only scrolls the chip into
    // view. It does nothing before the first layout, when the visible-item list is empty.
    LaunchedEffect(focusedChipIndex.value) {
        val target = focusedChipIndex.value
        val chipRowOwnsFocus = chipRowHasFocus.value
        val visibleItems = chipListState.layoutInfo.visibleItemsInfo
        if (target < 0 || chipRowOwnsFocus || visibleItems.isEmpty()) return@LaunchedEffect
        val isVisible = visibleItems.any { it.index == target }
        if (!isVisible) {
            chipListState.scrollToItem(target)
        }
    }

    // Move focus to the last chip when the selected addon is no longer listed
    LaunchedEffect(selectedAddon, orderedNames) {
        // Moves to the last chip. With a refresh chip and 2 names that is index 3, and the last
        // name is selected if it is selectable.
        if (selectedAddon != null && !orderedNames.contains(selectedAddon)) {
            val lastIndex = if (hasRefreshChip) orderedNames.size + 1 else orderedNames.size
            val refreshOffset = if (hasRefreshChip) 1 else 0
            moveFocusTo(maxOf(lastIndex, refreshOffset))
        }
    }

    LazyRow(
        state = chipListState,
        contentPadding = PaddingValues(horizontal = SysalinTheme.spacing.sm, vertical = SysalinTheme.spacing.xs),
        horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.lg),
        modifier = Modifier
            .onFocusChanged { focusState ->
                val hasFocus = focusState.hasFocus
                // In RTL, focus entering the row from outside is redirected to the tracked chip.
                // The check on the previous value limits this to entry only.
                if (hasFocus && !chipRowHasFocus.value && isRtl) {
                    scope.launch {
                        chipListState.focusChip(focusedChipIndex.value, chipFocusRequesters)
                    }
                }
                chipRowHasFocus.value = hasFocus
            }
            .onKeyEvent { event ->
                val nativeEvent = event.nativeKeyEvent
                // Only key-down is handled. Key-up events pass through unconsumed.
                if (nativeEvent.action != AndroidKeyEvent.ACTION_DOWN) return@onKeyEvent false
                when (event.key) {
                    Key.DirectionUp -> {
                        // Without onUpKey, Up is not consumed, so default focus search handles it.
                        val upHandler = onUpKey ?: return@onKeyEvent false
                        upHandler()
                        true
                    }
                    Key.DirectionLeft, Key.DirectionRight -> {
                        // getAndSet stores this event's time and returns the previous one. A
                        // matching time means the same event was already handled, so it is
                        // consumed again without moving.
                        if (lastKeyEventTime.getAndSet(nativeEvent.eventTime) == nativeEvent.eventTime) {
                            return@onKeyEvent true
                        }
                        val lastIndex = if (hasRefreshChip) orderedNames.size + 1 else orderedNames.size
                        // "Forward" means toward higher indices: Right in LTR, Left in RTL. For
                        // example, Right in RTL gives forward false, so the index goes down by 1.
                        val forward = (event.key == Key.DirectionRight) != isRtl
                        // Clamped to the first and last chip. At either end the key is still
                        // consumed, so horizontal moves never leave the row.
                        val target = (focusedChipIndex.value + if (forward) 1 else -1).coerceIn(0, lastIndex)
                        if (target != focusedChipIndex.value) {
                            moveFocusTo(target)
                        }
                        true
                    }
                    else -> false
                }
            }
    ) {
        if (onRefresh != null) {
            item {
                // The refresh chip's focus callback records whether it holds focus, and on gaining
                // focus makes index 0 the tracked chip.
                RefreshFilterChip(
                    onRefresh,
                    isStillFetching,
                    { focused ->
                        refreshHasFocus.value = focused
                        if (focused) {
                            focusedChipIndex.value = 0
                            onFocusIndexChanged(0)
                        }
                    },
                    modifier = Modifier
                        .focusRequester(chipFocusRequesters[0])
                        .focusProperties { canFocus = focusedChipIndex.value == 0 }
                )
            }
        }
        item {
            // "All" shows as selected only when no addon is selected and the refresh chip does not
            // have focus.
            val allSelected = selectedAddon == null && !refreshHasFocus.value
            val allIndex = if (hasRefreshChip) 1 else 0
            SourceStatusFilterChip(
                stringResource(R.string.stream_filter_all),
                allSelected,
                SourceChipStatus.SUCCESS,
                true,
                { onAddonSelected(null) },
                modifier = Modifier
                    .focusRequester(chipFocusRequesters[allIndex])
                    .onFocusChanged { focusState ->
                        if (focusState.isFocused) {
                            // Focus reaching a chip by any route, including default traversal,
                            // brings the tracked index and the refresh flag back in line and
                            // reports the new index.
                            focusedChipIndex.value = allIndex
                            refreshHasFocus.value = false
                            onFocusIndexChanged(allIndex)
                        }
                    }
            )
        }
        items(orderedNames.size) { index ->
            val addonName = orderedNames[index]
            val chip = chipByName[addonName]
            val status = chip?.status ?: SourceChipStatus.SUCCESS
            // The same selectability rule that moveFocusTo uses. Chips that cannot be selected
            // still render and take focus.
            val isSelectable = addons.contains(addonName) && status == SourceChipStatus.SUCCESS
            // This offset has to match the requester layout. With a refresh chip, name 0 sits at
            // index 2.
            val expectedFocusIndex = if (hasRefreshChip) index + 2 else index + 1
            val selected = selectedAddon == addonName

            SourceStatusFilterChip(
                addonName,
                selected,
                status,
                isSelectable,
                {
                    // A click on a chip that cannot be selected does nothing.
                    if (isSelectable) {
                        onAddonSelected(addonName)
                    }
                },
                modifier = Modifier
                    .focusRequester(chipFocusRequesters[expectedFocusIndex])
                    .onFocusChanged { focusState ->
                        if (focusState.isFocused) {
                            // Keeps the tracked index in line when this chip gains focus by any
                            // means, and reports the new index to the caller.
                            focusedChipIndex.value = expectedFocusIndex
                            refreshHasFocus.value = false
                            onFocusIndexChanged(expectedFocusIndex)
                        }
                    }
            )
        }
    }
}
