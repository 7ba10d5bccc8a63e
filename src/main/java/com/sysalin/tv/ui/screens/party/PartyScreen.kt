/*
 * Shows the watch-party screen from the party repository held by PartyViewModel, collecting its
 * state, sign-in, availability and profile flows with the lifecycle. Local state holds the typed
 * code (saved across recreation), whether this screen made the join, and the latest preview and
 * error. Each composition derives a mode (Join, Joined or Party) from whether a party exists and
 * from joinedHere, then picks JoinContent or InPartyContent over a shared backdrop. A valid code
 * triggers one preview fetch. Submitting joins through the repository and sets joinedHere only on
 * success.
 */
package com.sysalin.tv.ui.screens.party

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.core.party.ActiveParty
import com.sysalin.tv.core.party.PARTY_CODE_LENGTH
import com.sysalin.tv.core.party.PartyError
import com.sysalin.tv.core.party.PartyMedia
import com.sysalin.tv.core.party.PartyPreview
import com.sysalin.tv.core.party.isValidPartyCode
import com.sysalin.tv.core.party.normalizePartyCode
import com.sysalin.tv.core.party.partyErrorOf
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.screens.player.DialogButton
import com.sysalin.tv.ui.theme.SysalinTheme
import kotlinx.coroutines.launch

/**
 * The watch-party screen (Screen.WatchParty). Without a party it takes a code (from [initialCode],
 * the keypad or a keyboard), previews the party once the code is complete and joins it; a party is
 * started from the player. In a party it shows the code, the members and the leave/end actions, and
 * [onOpenMedia] opens the party's title.
 */
@Composable
fun PartyScreen(
    initialCode: String?,
    onOpenMedia: (PartyMedia) -> Unit,
    onBack: () -> Unit,
    viewModel: PartyViewModel = hiltViewModel(),
) {
    // Everything the screen shows and does goes through this repository.
    val repository = viewModel.party
    val state by repository.state.collectAsStateWithLifecycle()
    // Becomes JoinContent's enabled flag. When it is false and the service is available, the
    // sign-in note is shown and no preview is fetched.
    val canUse by repository.canUse.collectAsStateWithLifecycle()
    val available by repository.available.collectAsStateWithLifecycle()
    val profile by repository.profile.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // The initial code is normalized and cut to PARTY_CODE_LENGTH. It is saveable, so typed input
    // survives recreation.
    var code by rememberSaveable { mutableStateOf(normalizePartyCode(initialCode.orEmpty()).take(PARTY_CODE_LENGTH)) }
    // Saveable so the "just joined" title survives recreation.
    var joinedHere by rememberSaveable { mutableStateOf(false) }
    // The error and preview are kept only in memory. After recreation the preview effect runs
    // again and refills them.
    var error by remember { mutableStateOf<PartyError?>(null) }
    var preview by remember { mutableStateOf<PartyPreview?>(null) }

    val party = state.party
    // Example: with no party the mode is Join, with a party joined here it is Joined, and with a
    // party that already existed on arrival it is Party.
    val mode = when {
        party == null -> PartyScreenMode.Join
        joinedHere -> PartyScreenMode.Joined
        else -> PartyScreenMode.Party
    }
    // A party that ends while the screen is open brings back the code entry.
    LaunchedEffect(party == null) { if (party == null) joinedHere = false }

    // Each complete code is previewed once; editing the code drops the old preview and error.
    LaunchedEffect(code, canUse) {
        // Cleared first, so a preview or error from the previous code never shows next to the new
        // one.
        preview = null
        error = null
        // Nothing is fetched while the user cannot take part or the code is incomplete.
        if (!canUse || !isValidPartyCode(code)) return@LaunchedEffect
        // A change of code or canUse cancels this effect, so an outdated fetch cannot write its
        // result.
        val fetched = repository.preview(code)
        preview = fetched
        // A mapped preview error wins. Otherwise a full party gives Full, and otherwise the error
        // is null.
        error = partyErrorOf(fetched.error) ?: PartyError.Full.takeIf { fetched.isFull }
    }

    // Ignored while the code is incomplete or the repository is busy.
    val join: () -> Unit = {
        if (isValidPartyCode(code) && !state.busy) {
            scope.launch {
                // join returns an error, or null on success. The error is stored either way, which
                // clears an earlier one on success.
                val result = repository.join(code)
                error = result
                if (result == null) joinedHere = true
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        // Prefers the active party's media over the preview's, and the backdrop image over the
        // poster.
        val backdrop = (party?.media ?: preview?.media)?.let { it.backdrop ?: it.poster }
        ComposableSingletonsPartyScreen.backdrop(backdrop)
        when (mode) {
            // onKey ignores keys once the code is full, and onDelete on an empty code leaves it
            // empty.
            PartyScreenMode.Join -> JoinContent(
                code = code,
                profile = profile,
                preview = preview,
                error = error,
                enabled = canUse,
                available = available,
                busy = state.busy,
                onKey = { c -> if (code.length < PARTY_CODE_LENGTH) code += c },
                onDelete = { code = code.dropLast(1) },
                onSubmit = join,
            )
            // The mode already implies a party here. The check lets party be used as non-null.
            PartyScreenMode.Joined, PartyScreenMode.Party -> if (party != null) {
                // Leaving also navigates back. Ending does not, and the screen returns to code
                // entry once the party becomes null.
                InPartyContent(
                    party = party,
                    justJoined = mode == PartyScreenMode.Joined,
                    onOpenMedia = { onOpenMedia(party.media) },
                    onLeave = { repository.leave(); onBack() },
                    onEnd = { repository.end() },
                    onRemove = { repository.removeMember(it.id) },
                )
            }
        }
    }
}

@Composable
private fun JoinContent(
    code: String,
    profile: com.sysalin.tv.core.party.PartyProfile,
    preview: PartyPreview?,
    error: PartyError?,
    enabled: Boolean,
    available: Boolean,
    busy: Boolean,
    onKey: (Char) -> Unit,
    onDelete: () -> Unit,
    onSubmit: () -> Unit,
) {
    val firstKey = remember { FocusRequester() }
    val submit = remember { FocusRequester() }
    // The code is complete when its length reaches PARTY_CODE_LENGTH.
    val complete = code.length == PARTY_CODE_LENGTH
    // Focus goes to the first key each time input becomes enabled.
    LaunchedEffect(enabled) { if (enabled) firstKey.requestFocusAfterFrames() }
    // A complete code moves focus to Join, so one more press joins.
    LaunchedEffect(complete) { if (complete && enabled) submit.requestFocusAfterFrames() }
    Row(
        modifier = Modifier.fillMaxSize().padding(horizontal = 64.dp, vertical = 48.dp),
        horizontalArrangement = Arrangement.spacedBy(48.dp),
    ) {
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
        ) {
            SeatsHero(profile = profile, size = 56.dp, ringColor = SysalinTheme.colors.background)
            Text(
                stringResource(R.string.party_join_title),
                color = SysalinTheme.colors.textPrimary,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                stringResource(R.string.party_join_description),
                color = SysalinTheme.colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
            // An unavailable service takes precedence over the sign-in note.
            when {
                !available -> PartyNote(stringResource(R.string.party_unavailable))
                !enabled -> PartyNote(stringResource(R.string.party_sign_in_required))
            }
            // How to start one: parties are started from the player, on the title to watch.
            AnimatedVisibility(visible = code.isEmpty(), content = ComposableSingletonsPartyScreen.hostHint)
            // The card is shown only for previews that carry no error.
            preview?.takeIf { it.error == null }?.let { PreviewCard(it) }
            AnimatedContent(targetState = error, label = "partyError", content = ComposableSingletonsPartyScreen.errorMessage)
            ExperimentalNote()
        }
        Column(
            modifier = Modifier.width(480.dp),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.lg),
        ) {
            // activeIndex is the next slot to fill, and it is null when the code is full or input
            // is disabled.
            CodeSlots(code = code, activeIndex = code.length.takeIf { it < PARTY_CODE_LENGTH && enabled })
            // Example: a complete code with no preview yet can still be submitted, because only
            // isFull == true blocks it.
            CodeKeypad(
                enabled = enabled,
                canSubmit = complete && preview?.isFull != true,
                busy = busy,
                onKey = onKey,
                onDelete = onDelete,
                onSubmit = onSubmit,
                firstKeyFocusRequester = firstKey,
                submitFocusRequester = submit,
            )
        }
    }
}

@Composable
private fun PreviewCard(preview: PartyPreview) {
    Column(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs)) {
        // The title line appears only when the preview carries media.
        preview.media?.let { media ->
            Text(
                stringResource(R.string.party_now_watching, media.displayTitle()),
                color = SysalinTheme.colors.textPrimary,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            // The avatar and name appear only when the preview names a host.
            preview.host?.let { host ->
                PartyAvatar(member = host, size = 32.dp)
                Text(host.displayName, color = SysalinTheme.colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
            }
            // Shows the preview's members count against maxMembers.
            Text(
                stringResource(R.string.party_seats, preview.members, preview.maxMembers),
                color = SysalinTheme.colors.textTertiary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
private fun InPartyContent(
    party: ActiveParty,
    justJoined: Boolean,
    onOpenMedia: () -> Unit,
    onLeave: () -> Unit,
    onEnd: () -> Unit,
    onRemove: (com.sysalin.tv.core.party.PartyMember) -> Unit,
) {
    val watch = remember { FocusRequester() }
    // Focuses the watch button once, when the in-party view first appears.
    LaunchedEffect(Unit) { watch.requestFocusAfterFrames() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 64.dp, vertical = 48.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.lg),
    ) {
        // The heading reads as the join title only when the party was joined from this screen.
        Text(
            stringResource(if (justJoined) R.string.party_join_title else R.string.party_title),
            color = SysalinTheme.colors.textPrimary,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Column(Modifier.width(560.dp), verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.lg)) {
            CodeSection(code = party.code, connected = party.connected)
            Text(
                stringResource(R.string.party_now_watching, party.media.displayTitle()),
                color = SysalinTheme.colors.textPrimary,
                style = MaterialTheme.typography.bodyLarge,
            )
            DialogButton(
                stringResource(R.string.party_watch_with_party), onClick = onOpenMedia,
                primary = true, modifier = Modifier.fillMaxWidth().focusRequester(watch),
            )
            MembersSection(party = party, ringColor = SysalinTheme.colors.background, onRemove = onRemove)
            // The host-only note appears only to non-hosts while hostOnly is set.
            AnimatedVisibility(visible = !party.isHost && party.hostOnly, content = ComposableSingletonsPartyPanel.hostOnlyNote)
            PartyActions(party = party, onLeave = onLeave, onEnd = onEnd)
        }
    }
}
