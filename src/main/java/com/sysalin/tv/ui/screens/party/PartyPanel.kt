/*
 * Draws the watch-together side panel and a compact status pill for the player screen. PartyPanel
 * shows StartContent when state.party is null and PartyContent otherwise, and PartyContent lays
 * out the code header above the scrolling PartyDetailsList. Every user action leaves through a
 * callback, so the only state kept here is local UI state: the switch-confirmation flag and the
 * last behind-by value. PartyStatusPill is a separate overlay that fades in and out and shows an
 * avatar stack with an optional one-line message.
 */
package com.sysalin.tv.ui.screens.party

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.sysalin.tv.R
import com.sysalin.tv.core.party.ActiveParty
import com.sysalin.tv.core.party.PartyMedia
import com.sysalin.tv.core.party.PartyMember
import com.sysalin.tv.core.party.PartyProfile
import com.sysalin.tv.core.party.PartyUiState
import com.sysalin.tv.ui.screens.detail.formatPlaybackTime
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.screens.player.DialogButton
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * Callers own all party state and pass it in; the panel only renders it and forwards clicks, so
 * calls such as onStart or onSwitchParty must update state for the view to change.
 */
@Composable
fun PartyPanel(
    state: PartyUiState,
    profile: PartyProfile,
    playerMedia: PartyMedia,
    isSupported: Boolean,
    canStart: Boolean,
    canShareStream: Boolean,
    onStart: () -> Unit,
    onSwitchParty: () -> Unit,
    onWatchWithParty: () -> Unit,
    onLeave: () -> Unit,
    onEnd: () -> Unit,
    onRemove: (PartyMember) -> Unit,
    onHostOnlyChange: (Boolean) -> Unit,
    onSharingChange: (Boolean) -> Unit,
    behindMs: Long?,
    onCatchUp: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The panel is fixed at 520dp wide and full height. Only the top-start and bottom-start
    // corners are rounded, because the four RoundedCornerShape arguments run top-start, top-end,
    // bottom-end, bottom-start.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(520.dp)
            .clip(RoundedCornerShape(SysalinTheme.spacing.lg, 0.dp, 0.dp, SysalinTheme.spacing.lg))
            .background(SysalinTheme.colors.backgroundElevated),
    ) {
        Column(modifier = Modifier.padding(SysalinTheme.spacing.xl)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.party_title),
                    color = SysalinTheme.colors.textPrimary,
                    style = MaterialTheme.typography.headlineSmall,
                )
                // The close button is drawn as a secondary button and only calls onClose;
                // dismissing is left to the caller.
                DialogButton(stringResource(R.string.action_close), onClose, primary = false)
            }
            Spacer(Modifier.height(SysalinTheme.spacing.lg))
            // Because contentKey maps the party to a boolean, the crossfade runs only when a party
            // starts or ends. Going from null to a party changes the key from false to true, so
            // the new content fades in over 220ms while the old fades out over 150ms. Updating
            // members of an existing party keeps the key true, so the content is recomposed in
            // place with no fade.
            AnimatedContent(
                targetState = state.party,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = {
                    fadeIn(animationSpec = tween(220)) togetherWith
                        fadeOut(animationSpec = tween(150))
                },
                label = "partyPanelContent",
                contentKey = { it != null },
            ) { party ->
                if (party == null) {
                    // The busy flag comes from the shared UI state, not from this composable, so
                    // it keeps the start button disabled until the caller clears it.
                    StartContent(
                        profile = profile,
                        busy = state.busy,
                        isSupported = isSupported,
                        canStart = canStart,
                        onStart = onStart,
                    )
                } else {
                    PartyContent(
                        party = party,
                        media = playerMedia,
                        canShareStream = canShareStream,
                        behindMs = behindMs,
                        onCatchUp = onCatchUp,
                        onSwitchParty = onSwitchParty,
                        onWatchWithParty = onWatchWithParty,
                        onLeave = onLeave,
                        onEnd = onEnd,
                        onRemove = onRemove,
                        onHostOnlyChange = onHostOnlyChange,
                        onSharingChange = onSharingChange,
                    )
                }
            }
        }
    }
}

@Composable
private fun StartContent(
    profile: PartyProfile,
    busy: Boolean,
    isSupported: Boolean,
    canStart: Boolean,
    onStart: () -> Unit,
) {
    val requester = remember { FocusRequester() }
    // The effect is keyed on the combined flag, so it runs again when start first becomes
    // possible. It requests focus only in the same case that attaches the requester to the start
    // button below.
    LaunchedEffect(isSupported && canStart) { if (isSupported && canStart) requester.requestFocusAfterFrames() }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = SysalinTheme.spacing.xl),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
    ) {
        SeatsHero(
            profile = profile,
            size = 56.dp,
            ringColor = SysalinTheme.colors.backgroundElevated,
            modifier = Modifier.padding(bottom = SysalinTheme.spacing.sm),
        )
        Text(stringResource(R.string.party_start_title), color = SysalinTheme.colors.textPrimary,
            style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        Text(stringResource(R.string.party_start_description), color = SysalinTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodyMedium)
        // Branch order decides the message. An unsupported device shows the unavailable note even
        // when the user is signed out, and the button shows only when both checks pass.
        when {
            // Unsupported takes priority, so this note replaces the sign-in note whenever both
            // checks fail.
            !isSupported -> PartyNote(stringResource(R.string.party_unavailable))
            !canStart -> PartyNote(stringResource(R.string.party_sign_in_required))
            else -> DialogButton(
                stringResource(R.string.party_start_action), onClick = onStart, primary = true, enabled = !busy,
                modifier = Modifier.fillMaxWidth().padding(top = SysalinTheme.spacing.sm).focusRequester(requester),
            )
        }
        // This note is shown whatever the supported, sign-in and busy flags are.
        ExperimentalNote()
    }
}

@Composable
private fun PartyContent(
    party: ActiveParty,
    media: PartyMedia,
    canShareStream: Boolean,
    behindMs: Long?,
    onCatchUp: () -> Unit,
    onSwitchParty: () -> Unit,
    onWatchWithParty: () -> Unit,
    onLeave: () -> Unit,
    onEnd: () -> Unit,
    onRemove: (PartyMember) -> Unit,
    onHostOnlyChange: (Boolean) -> Unit,
    onSharingChange: (Boolean) -> Unit,
) {
    val requester = remember { FocusRequester() }
    // Keyed on Unit, this runs once each time PartyContent enters composition. Given the
    // contentKey above, that is once per move from no party to a party, not on every party update.
    LaunchedEffect(Unit) { requester.requestFocusAfterFrames() }
    Column(modifier = Modifier.fillMaxSize()) {
        CodeSection(code = party.code, connected = party.connected)
        Spacer(Modifier.height(SysalinTheme.spacing.sidePanel.inner))
        // weight(1f) gives the list whatever height is left below the code section, so the list
        // scrolls inside that space while the code stays fixed.
        PartyDetailsList(
            party = party,
            media = media,
            canShareStream = canShareStream,
            behindMs = behindMs,
            onCatchUp = onCatchUp,
            onSwitchParty = onSwitchParty,
            onWatchWithParty = onWatchWithParty,
            onLeave = onLeave,
            onEnd = onEnd,
            onRemove = onRemove,
            onHostOnlyChange = onHostOnlyChange,
            onSharingChange = onSharingChange,
            modifier = Modifier.weight(1f).focusRequester(requester),
        )
    }
}

@Composable
private fun PartyDetailsList(
    party: ActiveParty,
    media: PartyMedia,
    canShareStream: Boolean,
    behindMs: Long?,
    onCatchUp: () -> Unit,
    onSwitchParty: () -> Unit,
    onWatchWithParty: () -> Unit,
    onLeave: () -> Unit,
    onEnd: () -> Unit,
    onRemove: (PartyMember) -> Unit,
    onHostOnlyChange: (Boolean) -> Unit,
    onSharingChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Set by the host's switch button and cleared by either dialog callback. The dialog is drawn
    // outside the scrolling Column.
    var showSwitchConfirm by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(bottom = SysalinTheme.spacing.xl),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sidePanel.inner),
    ) {
        // Keep the last behind-by value so the section still shows it while animating out.
        val lastBehindMs = remember { mutableStateOf(0L) }
        // The value is written only when behindMs is non-null, so a later null keeps the previous
        // number. For example, if behindMs goes from 12000 to null, the section fades out still
        // showing the time formatted from 12000 rather than a blank.
        if (behindMs != null) lastBehindMs.value = behindMs
        AnimatedVisibility(
            visible = behindMs != null,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)) {
                Text(
                    stringResource(R.string.party_behind_title, formatPlaybackTime(lastBehindMs.value)),
                    color = SysalinTheme.colors.textPrimary,
                    style = MaterialTheme.typography.bodyLarge,
                )
                DialogButton(
                    stringResource(R.string.party_catch_up), onClick = onCatchUp,
                    primary = true, modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        // Shown only while the viewer is on a different title than the party's.
        AnimatedVisibility(
            visible = media.key != party.media.key,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            // This block is hidden whenever the viewer's media key equals the party's media key.
            // The party's title is shown for joining, while the switch label uses the viewer's own
            // title.
            Column(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)) {
                Text(
                    stringResource(R.string.party_now_watching, party.media.displayTitle()),
                    color = SysalinTheme.colors.textPrimary,
                    style = MaterialTheme.typography.bodyLarge,
                )
                DialogButton(
                    stringResource(R.string.party_watch_with_party), onClick = onWatchWithParty,
                    primary = true, modifier = Modifier.fillMaxWidth(),
                )
                // Only the host can switch the party to the current title.
                if (party.isHost) {
                    // The switch action does not call onSwitchParty directly; it only opens the
                    // confirmation dialog below.
                    DialogButton(
                        stringResource(R.string.party_switch, media.displayTitle()),
                        onClick = { showSwitchConfirm = true },
                        primary = false,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
        // The raw behindMs is passed here, so members see null as soon as the viewer catches up,
        // unlike the cached value used by the animated section above.
        MembersSection(party = party, ringColor = SysalinTheme.colors.backgroundElevated, onRemove = onRemove, selfBehindMs = behindMs)
        if (party.isHost) {
            // takeIf turns the note into null when streams can be shared. The string is passed
            // only when canShareStream is false.
            HostSettings(party, onHostOnlyChange, onSharingChange, sharingNote = stringResource(R.string.party_share_unavailable).takeIf { !canShareStream })
        }
        // Only shown to guests while host-only mode is on.
        AnimatedVisibility(
            visible = !party.isHost && party.hostOnly,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) { PartyNote(stringResource(R.string.party_host_only_guest_note)) }
        // Both leave and end callbacks are passed through, and PartyActions chooses which to
        // offer.
        PartyActions(party = party, onLeave = onLeave, onEnd = onEnd)
    }
    if (showSwitchConfirm) {
        // Confirming clears the flag before calling onSwitchParty, so the dialog closes even if
        // the switch changes party state. Dismissing only clears the flag, and the message names
        // the viewer's current title.
        ConfirmDialog(
            title = stringResource(R.string.party_switch_title),
            message = stringResource(R.string.party_switch_message, media.displayTitle()),
            confirmLabel = stringResource(R.string.party_switch_confirm),
            onConfirm = { showSwitchConfirm = false; onSwitchParty() },
            onDismiss = { showSwitchConfirm = false },
        )
    }
}

/**
 * Visibility is controlled only by the visible flag. A null message still shows the avatars alone.
 */
@Composable
fun PartyStatusPill(
    visible: Boolean,
    members: List<PartyMember>,
    message: String?,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // End padding is 16dp when there is a message and 6dp without one, so an avatar-only pill
        // has even padding on all sides.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(SysalinTheme.radii.full))
                .background(Color.Black.copy(alpha = 0.60f))
                // Grow smoothly as the message fades in/out, instead of snapping.
                .animateContentSize()
                .padding(start = 6.dp, top = 6.dp, end = if (message != null) 16.dp else 6.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The ring color uses the same translucent black as the pill background, so the avatar
            // outlines match the pill behind them.
            AvatarStack(
                members = members,
                size = 30.dp,
                ringColor = Color.Black.copy(alpha = 0.60f),
            )
            // A new message slides up from half its height below while fading in over about
            // 200–240ms. The old one slides up by half its height and fades out faster, in
            // 120–160ms. A null target renders nothing, which lets the pill shrink back to just
            // the avatars.
            AnimatedContent(
                targetState = message,
                transitionSpec = {
                    (fadeIn(animationSpec = tween(200)) +
                        slideInVertically(animationSpec = tween(240)) { it / 2 }) togetherWith
                        (fadeOut(animationSpec = tween(120)) +
                            slideOutVertically(animationSpec = tween(160)) { -it / 2 })
                },
                label = "partyStatusMessage",
            ) { current ->
                if (current != null) {
                    // A single line keeps the pill's height constant however long the message is.
                    Text(
                        text = current,
                        color = Color.White,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
