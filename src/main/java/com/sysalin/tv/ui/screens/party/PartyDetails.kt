/*
 * Builds the watch-party panels for a TV screen: the party code, the member list with its seat
 * counter, the host toggles, the leave and end actions, and the confirm and invite dialogs. Each
 * composable reads an ActiveParty passed in by the caller and reports user choices only through
 * callbacks, so party data is never changed here. The only local state is remembered flags and
 * selections that decide whether a dialog is open. MembersSection opens ConfirmDialog for removals
 * and InviteDialog for open seats, and PartyActions opens ConfirmDialog for ending the party. Both
 * dialogs move initial focus to their cancel or close button rather than to the confirming action.
 */
package com.sysalin.tv.ui.screens.party

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Smartphone
import androidx.compose.material.icons.rounded.StopCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.sysalin.tv.R
import com.sysalin.tv.core.party.ActiveParty
import com.sysalin.tv.core.party.PartyMember
import com.sysalin.tv.core.qr.QrCodeGenerator
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.screens.detail.formatPlaybackTime
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.screens.settings.SettingsActionRow
import com.sysalin.tv.ui.screens.settings.SettingsDialogActionButton
import com.sysalin.tv.ui.screens.settings.SettingsDialogActionRow
import com.sysalin.tv.ui.screens.settings.SettingsNote
import com.sysalin.tv.ui.screens.settings.SettingsToggleRow
import com.sysalin.tv.ui.screens.settings.settingsRowBorder
import com.sysalin.tv.ui.screens.settings.settingsRowColors
import com.sysalin.tv.ui.screens.settings.settingsRowShape
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * Shows a label above the code slots; the label switches between the "watching with" text and the
 * "party code" text as connected changes, fading in over 200 ms and out over 150 ms. The code
 * itself is always drawn by CodeSlots at the given slot height.
 */
@Composable
fun CodeSection(code: String, connected: Boolean, modifier: Modifier = Modifier, slotHeight: Dp = 48.dp) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs)) {
        // The transition runs only when connected flips, because the boolean is the target state;
        // recomposition with the same value leaves the label untouched.
        AnimatedContent(
            targetState = connected,
            transitionSpec = { fadeIn(tween(200)) togetherWith fadeOut(tween(150)) },
            label = "partyCodeLabel"
        ) { ok ->
            Text(
                text = if (ok) stringResource(R.string.party_you_are_watching_with) else stringResource(R.string.party_code),
                color = SysalinTheme.colors.textTertiary,
                style = MaterialTheme.typography.labelLarge
            )
        }
        CodeSlots(code = code, slotHeight = slotHeight)
    }
}

/**
 * Lists the party members under a seat counter, offers removal to the host and adds an invite row
 * while seats are free. Removal and invite go through dialogs whose open state lives here; only a
 * confirmed removal reaches onRemove.
 */
@Composable
fun MembersSection(
    party: ActiveParty,
    ringColor: Color,
    onRemove: (PartyMember) -> Unit,
    modifier: Modifier = Modifier,
    selfBehindMs: Long? = null
) {
    // Remembered without keys, so this is the set of ids present when the section first composed;
    // later changes to party.members never update it, which is what separates original members
    // from later joiners.
    val known = remember { party.members.map { it.id }.toSet() }
    // Holds the member picked for removal; while it is non-null the confirmation dialog is shown.
    var pendingRemove by remember { mutableStateOf<PartyMember?>(null) }
    var showInvite by remember { mutableStateOf(false) }
    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = SysalinTheme.spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = stringResource(R.string.party_seats, party.members.size, party.maxMembers),
                modifier = Modifier.weight(1f),
                color = SysalinTheme.colors.textTertiary,
                style = MaterialTheme.typography.labelLarge
            )
            SeatDots(filled = party.members.size, total = party.maxMembers)
        }
        // key(member.id) ties each row's remembered state to the member id, so reordering or
        // removing other members does not replay or reset another row's animation.
        party.members.forEach { member ->
            key(member.id) {
                // Members present on first composition start visible; later joiners animate in.
                val visibleState = remember {
                    MutableTransitionState(member.id in known).apply { targetState = true }
                }
                AnimatedVisibility(
                    visibleState = visibleState,
                    enter = fadeIn(tween(240)) + expandVertically(tween(280))
                ) {
                    // Only the host gets a removal action, and never on their own row; passing
                    // null makes MemberRow draw a plain, non-clickable row. The lambda is
                    // remembered per member so the callback stays the same object across
                    // recompositions.
                    val onKick = if (party.isHost && member.id != party.memberId) {
                        remember(member) { { pendingRemove = member } }
                    } else {
                        null
                    }
                    MemberRow(party, member, ringColor, onKick, selfBehindMs)
                }
            }
        }
        // The invite row appears only while seats remain, so with 3 of 4 members it shows and with
        // 4 of 4 it disappears.
        if (party.members.size < party.maxMembers) {
            PartyRow(onClick = remember { { showInvite = true } }) {
                Text(
                    text = stringResource(R.string.party_invite_row),
                    modifier = Modifier.weight(1f),
                    color = SysalinTheme.colors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }
    // Drawn outside the Column so the dialog is not laid out as a list item. Confirming clears
    // pendingRemove before calling onRemove, so the dialog closes even if the callback triggers
    // recomposition.
    pendingRemove?.let { member ->
        ConfirmDialog(
            title = stringResource(R.string.party_remove_title, member.displayName),
            message = stringResource(R.string.party_remove_message),
            confirmLabel = stringResource(R.string.party_remove),
            onConfirm = remember(member, onRemove) { { pendingRemove = null; onRemove(member) } },
            onDismiss = remember { { pendingRemove = null } }
        )
    }
    if (showInvite) {
        InviteDialog(code = party.code, inviteLink = party.inviteLink, onDismiss = remember { { showInvite = false } })
    }
}

/**
 * Builds one member row and shares a single content lambda between a clickable card, used when
 * onRemove is given, and a plain Row with the same padding and spacing, so both kinds of row line
 * up.
 */
@Composable
private fun MemberRow(
    party: ActiveParty,
    member: PartyMember,
    ringColor: Color,
    onRemove: (() -> Unit)?,
    selfBehindMs: Long?
) {
    val content: @Composable RowScope.() -> Unit = {
        PartyAvatar(member = member, size = 44.dp, presence = party.presenceState(member), ringColor = ringColor)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xxs)) {
            Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm), verticalAlignment = Alignment.CenterVertically) {
                // The viewer's own row appends the localized "you" marker in parentheses; long
                // names are cut to one line with an ellipsis.
                Text(
                    text = if (member.id == party.memberId) "${member.displayName} (${stringResource(R.string.party_you)})" else member.displayName,
                    modifier = Modifier.weight(1f),
                    color = SysalinTheme.colors.textPrimary,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge
                )
                // The host label appears on the row whose id matches hostMemberId, which may
                // differ from the viewer.
                if (member.id == party.hostMemberId) {
                    Text(
                        text = stringResource(R.string.party_host),
                        color = SysalinTheme.colors.secondary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
            // For the viewer's own row the lag comes from selfBehindMs supplied by the caller; for
            // other rows it comes from party.behindMs. When that value is null the text falls back
            // to statusRes. The text animates whenever the resulting string changes.
            AnimatedContent(
                targetState = if (member.id == party.memberId) {
                    selfBehindMs?.let { stringResource(R.string.party_behind, formatPlaybackTime(it)) }
                        ?: stringResource(party.statusRes(member))
                } else {
                    party.behindMs(member)?.let { stringResource(R.string.party_behind, formatPlaybackTime(it)) }
                        ?: stringResource(party.statusRes(member))
                },
                transitionSpec = {
                    (fadeIn(tween(200)) + slideInVertically(tween(240)) { it / 2 }) togetherWith
                        (fadeOut(tween(120)) + slideOutVertically(tween(160)) { -it / 2 })
                },
                label = "partyMemberStatus"
            ) { status ->
                Text(
                    text = status,
                    color = SysalinTheme.colors.textSecondary,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        if (onRemove != null) {
            // The close icon only signals that the row can be removed; the click itself is handled
            // by the surrounding card.
            Icon(Icons.Rounded.Close, stringResource(R.string.party_remove), Modifier.size(20.dp), SysalinTheme.colors.textTertiary)
        }
    }
    if (onRemove != null) {
        PartyRow(onClick = onRemove, content = content)
    } else {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = SysalinTheme.spacing.sm),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}

/**
 * Wraps a row in a focusable TV Card styled like the settings rows. Focused and pressed scale are
 * both fixed at 1, so focus is shown by the settings colors and border without the card growing.
 */
@Composable
private fun PartyRow(onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = settingsRowColors(),
        border = settingsRowBorder(),
        shape = CardDefaults.shape(shape = settingsRowShape()),
        scale = CardDefaults.scale(focusedScale = 1f, pressedScale = 1f)
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = SysalinTheme.spacing.sm),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}

/**
 * Draws one short bar per seat, colored secondary for indices below filled and border color
 * otherwise. For example, filled 2 with total 4 colors bars 0 and 1; filled above total colors
 * every bar, and total 0 draws none.
 */
@Composable
private fun SeatDots(filled: Int, total: Int) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs),
        verticalAlignment = Alignment.Top
    ) {
        repeat(total) { i ->
            val taken by animateColorAsState(
                targetValue = if (i < filled) SysalinTheme.colors.secondary else SysalinTheme.colors.border,
                animationSpec = tween(300),
                label = "seatDot"
            )
            Box(
                Modifier
                    .size(width = 14.dp, height = 4.dp)
                    .clip(CircleShape)
                    .background(taken)
            )
        }
    }
}

/**
 * Two host toggles that send the opposite of the current value to their callbacks. The lambdas are
 * keyed on party, so a new ActiveParty rebuilds them and they never invert a stale flag.
 */
@Composable
fun HostSettings(
    party: ActiveParty,
    onHostOnlyChange: (Boolean) -> Unit,
    onSharingChange: (Boolean) -> Unit,
    sharingNote: String? = null
) {
    Column(verticalArrangement = Arrangement.Top) {
        SettingsToggleRow(
            title = stringResource(R.string.party_host_only_title),
            subtitle = stringResource(R.string.party_host_only_description),
            checked = party.hostOnly,
            onToggle = remember(onHostOnlyChange, party) { { onHostOnlyChange(!party.hostOnly) } }
        )
        SettingsToggleRow(
            title = stringResource(R.string.party_share_title),
            subtitle = stringResource(R.string.party_share_description),
            checked = party.sharing,
            onToggle = remember(onSharingChange, party) { { onSharingChange(!party.sharing) } }
        )
        // The sharing note shows only when sharing is on and the caller supplied one.
        if (party.sharing && sharingNote != null) {
            SettingsNote(text = sharingNote)
        }
    }
}

/**
 * Shows the host-only notice as a lock hint row.
 */
@Composable
fun HostOnlyNote(modifier: Modifier = Modifier) {
    PartyHint(Icons.Rounded.Lock, stringResource(R.string.party_host_only_note), modifier)
}

@Composable
private fun PartyHint(icon: ImageVector, text: String, modifier: Modifier = Modifier) {
    Row(
        modifier.padding(horizontal = 18.dp, vertical = SysalinTheme.spacing.sm),
        horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has a null content description because the text beside it carries the meaning.
        Icon(icon, null, Modifier.size(16.dp), SysalinTheme.colors.textSecondary)
        Text(text, color = SysalinTheme.colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Leaving calls onLeave at once with no confirmation, while ending the party goes through
 * ConfirmDialog first.
 */
@Composable
fun PartyActions(party: ActiveParty, onLeave: () -> Unit, onEnd: () -> Unit) {
    var confirmEnd by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.Top) {
        SettingsActionRow(
            title = stringResource(R.string.party_leave),
            onClick = onLeave,
            leadingIcon = Icons.AutoMirrored.Rounded.Logout
        )
        // The end option is offered only to the host and only while at least one other member is
        // present; a host alone sees just the leave action.
        if (party.isHost && party.members.size > 1) {
            SettingsActionRow(
                title = stringResource(R.string.party_end),
                onClick = remember { { confirmEnd = true } },
                leadingIcon = Icons.Rounded.StopCircle
            )
        }
        PartyHint(Icons.Rounded.Smartphone, stringResource(R.string.party_phone_chat_note))
    }
    if (confirmEnd) {
        ConfirmDialog(
            title = stringResource(R.string.party_end_title),
            message = stringResource(R.string.party_end_message),
            confirmLabel = stringResource(R.string.party_end),
            onConfirm = remember(onEnd) { { confirmEnd = false; onEnd() } },
            onDismiss = remember { { confirmEnd = false } }
        )
    }
}

/**
 * A two-button dialog in which Cancel and the back or dismiss path both call onDismiss, and only
 * the primary button calls onConfirm.
 */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    val cancelFocus = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once when the dialog enters composition, moving focus to Cancel
    // after the dialog has had frames to lay out, so an accidental press does not confirm.
    LaunchedEffect(Unit) { cancelFocus.requestFocusAfterFrames() }
    SysalinDialog(onDismiss = onDismiss, title = title, subtitle = message) {
        SettingsDialogActionRow {
            Box(Modifier.focusRequester(cancelFocus)) {
                SettingsDialogActionButton(stringResource(R.string.action_cancel), onDismiss)
            }
            SettingsDialogActionButton(confirmLabel, onConfirm, primary = true)
        }
    }
}

/**
 * Shows the invite link as a QR code beside the party code, with a single close button.
 */
@Composable
private fun InviteDialog(code: String, inviteLink: String, onDismiss: () -> Unit) {
    val closeFocus = remember { FocusRequester() }
    // The QR bitmap is generated once per inviteLink at size 420 with margin 1. Any Throwable
    // yields null, and the dialog then shows only the code and text without an image.
    val qr = remember(inviteLink) {
        try {
            QrCodeGenerator.generate(content = inviteLink, size = 420, margin = 1)
        } catch (_: Throwable) {
            null
        }
    }
    // Initial focus goes to the close button, the dialog's only focusable action.
    LaunchedEffect(Unit) { closeFocus.requestFocusAfterFrames() }
    SysalinDialog(
        onDismiss = onDismiss,
        title = stringResource(R.string.party_open_seat),
        width = 640.dp
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xl),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (qr != null) {
                Image(
                    bitmap = qr.asImageBitmap(),
                    contentDescription = stringResource(R.string.party_invite_qr),
                    modifier = Modifier
                        .size(168.dp)
                        .clip(RoundedCornerShape(SysalinTheme.radii.md))
                )
            }
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)
            ) {
                Text(
                    text = stringResource(R.string.party_invite_scan),
                    color = SysalinTheme.colors.textPrimary,
                    style = MaterialTheme.typography.titleMedium
                )
                CodeSlots(
                    code = code,
                    slotHeight = 52.dp,
                    textStyle = MaterialTheme.typography.headlineMedium
                )
                Text(
                    text = stringResource(R.string.party_invite_share),
                    color = SysalinTheme.colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        SettingsDialogActionRow {
            Box(Modifier.focusRequester(closeFocus)) {
                SettingsDialogActionButton(stringResource(R.string.action_close), onDismiss, primary = true)
            }
        }
    }
}
