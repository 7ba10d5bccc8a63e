/*
 * Builds the watch-party UI pieces: avatars with a presence dot, overlapping avatar stacks, dashed
 * open seats, short notes, and the mapping from party state to dot states and string resources.
 * Avatars, stacks and seats are stacked Boxes placed with offset, zIndex and border rings in a
 * caller-given surface colour. The member helpers on ActiveParty all check in the same order. They
 * first look up the member's presence: a missing report means offline, except for the local
 * member, who gets a default one. Next they compare its mediaKey with the party's current media.
 * Only after that do they look at the status.
 */
package com.sysalin.tv.ui.screens.party

import androidx.annotation.StringRes
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import kotlinx.coroutines.delay

import com.sysalin.tv.R
import com.sysalin.tv.core.party.ActiveParty
import com.sysalin.tv.core.party.PartyError
import com.sysalin.tv.core.party.PartyMedia
import com.sysalin.tv.core.party.PartyMember
import com.sysalin.tv.core.party.PartyMemberStatus
import com.sysalin.tv.core.party.PartyPresence
import com.sysalin.tv.core.party.PartyProfile
import com.sysalin.tv.ui.components.ProfileAvatarCircle
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * Forwards the member's displayName, avatarUrl and avatarColor to the name-based overload, so both
 * overloads draw the same way.
 */
@Composable
fun PartyAvatar(
    member: PartyMember,
    modifier: Modifier = Modifier,
    size: Dp = 44.dp,
    presence: PartyPresenceState? = null,
    ringColor: Color = SysalinTheme.colors.background,
) = PartyAvatar(
    name = member.displayName,
    imageUrl = member.avatarUrl,
    color = member.avatarColor,
    modifier = modifier,
    size = size,
    presence = presence,
    ringColor = ringColor,
)

@Composable
fun PartyAvatar(
    name: String,
    imageUrl: String?,
    color: String?,
    modifier: Modifier = Modifier,
    size: Dp = 44.dp,
    presence: PartyPresenceState? = null,
    ringColor: Color = SysalinTheme.colors.background,
) {
    // The dot is anchored bottom-end at 30% of the avatar size. A 44dp avatar gets a 13.2dp dot.
    // It is drawn after the circle, so it sits on top.
    Box(modifier = modifier.size(size), contentAlignment = Alignment.TopStart) {
        ProfileAvatarCircle(
            name = name,
            color = color.orEmpty(),
            size = size,
            imageUrl = imageUrl,
        )
        if (presence != null) {
            PresenceDot(
                state = presence,
                ringColor = ringColor,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(size * 0.30f),
            )
        }
    }
}

/**
 * The bottom-right presence marker on an avatar. Watching is a filled dot; loading/buffering
 * additionally pulses; away is a muted dot; offline is a hollow outline. The [ringColor] cut-out
 * keeps the glyph legible over overlapping avatars.
 */
@Composable
private fun PresenceDot(
    state: PartyPresenceState,
    ringColor: Color,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // Only Busy gets the expanding halo. It is declared first, so the ring and core that
        // follow are drawn over it.
        if (state == PartyPresenceState.Busy) {
            val transition = rememberInfiniteTransition(label = "presence")
            // pulse runs from 0 to 1 over 1100 ms and then jumps back. At 0.5 the halo is 1.5
            // times the dot size at half opacity. At 1 it is twice the size and fully transparent,
            // so the restart shows no jump.
            val pulse by transition.animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(1100), RepeatMode.Restart),
                label = "presencePulse",
            )
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        scaleX = 1f + pulse
                        scaleY = 1f + pulse
                        alpha = 1f - pulse
                    }
                    .clip(CircleShape)
                    .background(SysalinTheme.colors.secondary),
            )
        }
        // Ring: the dot sits on a cut-out disc so it reads over any avatar colour.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(ringColor),
        )
        // The core fills 62% of the dot, leaving 19% of the diameter of ring colour on each side.
        // For Offline only a border is drawn, so the ring colour shows through the middle and the
        // dot reads as hollow.
        Box(
            modifier = Modifier
                .fillMaxSize(0.62f)
                .clip(CircleShape)
                .then(
                    when (state) {
                        // The when has no else branch. A new PartyPresenceState value must get its
                        // own styling here before the code compiles.
                        PartyPresenceState.Watching, PartyPresenceState.Busy ->
                            Modifier.background(SysalinTheme.colors.secondary)
                        PartyPresenceState.Away ->
                            Modifier.background(SysalinTheme.colors.textTertiary)
                        PartyPresenceState.Offline ->
                            Modifier.border(SysalinTheme.strokes.thin, SysalinTheme.colors.textTertiary, CircleShape)
                    }
                ),
        )
    }
}

/**
 * A compact overlapping row of members: up to three avatars plus a "+N" overflow disc.
 *
 * [ringColor] is the surface the stack sits on: overlapping avatars cut into each other, and the
 * ring around each disc is what keeps the back of the stack legible.
 */
@Composable
fun AvatarStack(
    members: List<PartyMember>,
    size: Dp,
    modifier: Modifier = Modifier,
    ringColor: Color = SysalinTheme.colors.background,
    animateIn: Boolean = false,
) {
    // At most three avatars show, and the rest collapse into one "+N" slot. With 5 members:
    // visible = 3, overflow = 2, slots = 4.
    val visible = members.take(3)
    val overflow = members.size - visible.size
    val slots = visible.size + if (overflow > 0) 1 else 0
    // Each slot starts 70% of an avatar width after the previous one, so neighbours overlap by
    // 30%.
    val step = size * 0.7f
    // The width is the start of the last slot plus one avatar. With 4 slots at 40dp that is 28 × 3
    // + 40 = 124dp. With no members, coerceAtLeast keeps the width at one avatar size instead of
    // going below it.
    Box(
        modifier = modifier.width(step * (slots - 1).coerceAtLeast(0) + size),
        contentAlignment = Alignment.TopStart,
    ) {
        // key(member.id) ties each slot's remembered scale to its member, so a reordered list does
        // not hand one member's animation state to another.
        visible.forEachIndexed { index, member ->
            key(member.id) {
                StackSlot(index, slots, step, ringColor, animateIn) {
                    PartyAvatar(member, size = size)
                }
            }
        }
        // The overflow disc takes the slot right after the last avatar, index visible.size, and so
        // it is the lowest in z-order.
        if (overflow > 0) {
            StackSlot(visible.size, slots, step, ringColor, animateIn) {
                Box(
                    modifier = Modifier
                        .size(size)
                        .clip(CircleShape)
                        .background(SysalinTheme.colors.backgroundCard),
                    contentAlignment = Alignment.Center,
                ) {
                    // The font size takes the Dp number as sp. A 40dp disc gets 14.4sp text, which
                    // still grows with the user's font scale.
                    androidx.tv.material3.Text(
                        text = "+$overflow",
                        color = SysalinTheme.colors.textPrimary,
                        fontSize = (size.value * 0.36f).sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

/**
 * One stack slot, scaling from 0 to rest in place when [animateIn], staggered by [index].
 */
@Composable
private fun StackSlot(
    index: Int,
    slots: Int,
    step: Dp,
    ringColor: Color,
    animateIn: Boolean,
    content: @Composable () -> Unit,
) {
    // remember has no keys, so the starting value is read only once. If animateIn turns true
    // later, the slot stays at scale 1 and animating to 1 does nothing visible.
    val scale = remember { Animatable(if (animateIn) 0f else 1f) }
    if (animateIn) {
        // LaunchedEffect(Unit) runs once, when the slot enters composition. The delay staggers the
        // slots by 90 ms each, so slot 3 starts at 270 ms.
        LaunchedEffect(Unit) {
            delay(index * 90L)
            scale.animateTo(1f, spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow))
        }
    }
    // zIndex is slots minus index, so the leftmost slot is on top. With 4 slots the values are 4,
    // 3, 2, 1. The border is applied after graphicsLayer, so the ring scales in with the content.
    Box(
        modifier = Modifier
            .offset(x = step * index)
            .zIndex(slots - index.toFloat())
            .graphicsLayer {
                scaleX = scale.value
                scaleY = scale.value
            }
            .border(SysalinTheme.strokes.medium, ringColor, CircleShape),
        contentAlignment = Alignment.TopStart,
    ) { content() }
}

/** An unfilled seat drawn as a dashed outline with a plus icon. */
@Composable
fun OpenSeat(size: Dp, modifier: Modifier = Modifier) {
    // The theme colour is read during composition and captured by the drawBehind lambda, which
    // runs in the draw phase.
    val color = SysalinTheme.colors.textTertiary
    Box(
        modifier = modifier
            .size(size)
            .drawBehind {
                // Taking 1dp off the radius keeps the stroke inside the Box bounds. The dash
                // pattern is 5dp drawn, then a 4dp gap.
                drawCircle(
                    color = color,
                    radius = this.size.minDimension / 2f - 1.dp.toPx(),
                    style = Stroke(
                        width = SysalinTheme.strokes.thin.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(5.dp.toPx(), 4.dp.toPx())),
                    ),
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = null,
            modifier = Modifier.size(size * 0.42f),
            tint = SysalinTheme.colors.textSecondary,
        )
    }
}

/**
 * The profile avatar in front of two dashed open seats.
 */
@Composable
fun SeatsHero(
    profile: PartyProfile,
    size: Dp,
    ringColor: Color,
    modifier: Modifier = Modifier,
) {
    // Seats overlap a little more than stack slots, at 72% of the size. A 60dp hero has step
    // 43.2dp and a total width of 146.4dp.
    val step = size * 0.72f
    Box(
        modifier = modifier.width(size + step * 2),
        contentAlignment = Alignment.TopStart,
    ) {
        // The farther seat is placed first, so the nearer seat overlaps it. The avatar is added
        // last with zIndex 1, so it covers both seats.
        OpenSeat(size, Modifier.offset(x = step * 2))
        OpenSeat(size, Modifier.offset(x = step * 1))
        PartyAvatar(
            name = profile.name,
            imageUrl = profile.imageUrl,
            color = profile.color,
            size = size,
            modifier = Modifier
                .zIndex(1f)
                .border(SysalinTheme.strokes.heavy, ringColor, CircleShape),
        )
    }
}

/**
 * A small solid dot that pulses opacity.
 */
@Composable
fun PulsingDot() {
    val transition = rememberInfiniteTransition(label = "pulsingDot")
    // Alpha goes from 1 to 0.25 over 700 ms and then eases back, giving a full fade cycle of 1400
    // ms.
    val dotAlpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0.25f,
        animationSpec = infiniteRepeatable(tween(700), RepeatMode.Reverse),
        label = "pulsingDotAlpha",
    )
    Box(
        modifier = Modifier
            .size(8.dp)
            .alpha(dotAlpha)
            .clip(CircleShape)
            .background(SysalinTheme.colors.secondary),
    )
}

/**
 * A quiet supporting line of text in the tertiary colour.
 */
@Composable
fun PartyNote(text: String, modifier: Modifier = Modifier) {
    androidx.tv.material3.Text(
        text = text,
        modifier = modifier,
        color = SysalinTheme.colors.textTertiary,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * The experimental framing for watch parties. Small and plain, never a warning banner.
 */
@Composable
fun ExperimentalNote() {
    androidx.tv.material3.Text(
        text = stringResource(R.string.party_experimental),
        color = SysalinTheme.colors.textTertiary,
        style = MaterialTheme.typography.bodySmall,
    )
}

/** This member's last presence report, falling back to a default one for the local member. */
private fun ActiveParty.presenceOf(member: PartyMember): PartyPresence? =
    presence[member.id] ?: PartyPresence(member.id).takeIf { member.id == memberId }

/**
 * The dot state for a member. A presence for a *different* title is "away", whatever its status.
 */
fun ActiveParty.presenceState(member: PartyMember): PartyPresenceState {
    // presenceOf falls back to a default presence for the local member, so this Offline branch is
    // never taken for the local member.
    val presence = presenceOf(member) ?: return PartyPresenceState.Offline
    // The title check comes before the status check. Any report about a different title, even
    // Ready, shows as Away.
    if (presence.mediaKey != media.key) return PartyPresenceState.Away
    return when (presence.status) {
        PartyMemberStatus.Ready -> PartyPresenceState.Watching
        PartyMemberStatus.Loading, PartyMemberStatus.Buffering -> PartyPresenceState.Busy
        // Behind on the current title gets the Away dot, while statusRes gives it the ready text.
        PartyMemberStatus.Browsing, PartyMemberStatus.Behind -> PartyPresenceState.Away
    }
}

/** How far behind a member is on the current title, or null when they aren't behind on it. */
fun ActiveParty.behindMs(member: PartyMember): Long? {
    // Null covers three cases: no presence, a status other than Behind, or a report about another
    // title.
    val presence = presenceOf(member) ?: return null
    if (presence.status != PartyMemberStatus.Behind || presence.mediaKey != media.key) return null
    // A Behind report without an amount gives 0 rather than null. Callers can still tell "behind
    // by an unknown amount" apart from "not behind".
    return presence.behindMs ?: 0L
}

/** The status line for a member. Never exposes raw error text. */
@StringRes
fun ActiveParty.statusRes(member: PartyMember): Int {
    val presence = presenceOf(member) ?: return R.string.party_status_offline
    // Off the current title, the text only separates Browsing ("choosing") from every other status
    // ("elsewhere").
    if (presence.mediaKey != media.key) {
        return if (presence.status == PartyMemberStatus.Browsing) {
            R.string.party_status_choosing
        } else {
            R.string.party_status_elsewhere
        }
    }
    return when (presence.status) {
        PartyMemberStatus.Ready -> R.string.party_status_ready
        // Behind shares the ready text. The size of the lag is available separately from behindMs.
        PartyMemberStatus.Behind -> R.string.party_status_ready
        PartyMemberStatus.Loading -> R.string.party_status_loading
        PartyMemberStatus.Buffering -> R.string.party_status_buffering
        PartyMemberStatus.Browsing -> R.string.party_status_choosing
    }
}

/** Turns a client error into user-facing copy. Raw error text never reaches the UI. */
@get:StringRes
val PartyError.messageRes: Int
    get() = when (this) {
        // The when has no else branch, so every PartyError must map to a resource here. Only
        // resource ids are returned, with no free-form error text.
        PartyError.NotFound -> R.string.party_error_not_found
        PartyError.Full -> R.string.party_error_full
        PartyError.Removed -> R.string.party_error_removed
        PartyError.Ended -> R.string.party_error_ended
        PartyError.RateLimited -> R.string.party_error_rate_limited
        PartyError.SignInRequired -> R.string.party_sign_in_required
        PartyError.Unavailable -> R.string.party_unavailable
        PartyError.Network -> R.string.party_error_network
    }

/** The episode identifier with the episode title appended when present; null without season and episode. */
@Composable
fun PartyMedia.episodeLabel(): String? {
    // Both season and episode are required. If either is null the function returns null, even when
    // an episode title exists.
    val s = season ?: return null
    val e = episode ?: return null
    val base = stringResource(R.string.party_episode_format, s, e)
    // A blank or missing episode title leaves only the formatted identifier. Otherwise the result
    // is the identifier, " · ", then the title.
    return episodeTitle?.takeIf { it.isNotBlank() }?.let { "$base · $it" } ?: base
}

/** Title with the episode identifier folded in, for headers. */
@Composable
fun PartyMedia.displayTitle(): String {
    val s = season
    val e = episode
    // Without both season and episode the plain title is returned unchanged, even if it is blank.
    if (s == null || e == null) return title
    val base = stringResource(R.string.party_episode_format, s, e)
    // The title comes before the identifier here, the opposite of episodeLabel. A blank title
    // falls back to the identifier alone.
    return if (title.isNotBlank()) "$title · $base" else base
}
