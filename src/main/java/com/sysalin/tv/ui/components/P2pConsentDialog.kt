/*
 * Shows a modal TV dialog asking the user to turn on P2P. It has a title, a scrollable description
 * and two cards. When the dialog opens, the LaunchedEffect puts focus on the dismiss card. From
 * there the user can move up into the description and scroll it with the D-pad, or pick a card.
 * The enable card calls onEnableP2p. The dismiss card, back press and an outside click all call
 * onDismiss. The layout direction comes from the description text, so the whole card mirrors for
 * right-to-left text.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.runtime.CompositionLocalProvider
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.sysalin.tv.R
import com.sysalin.tv.ui.screens.ambient.AmbientDialogEffect
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.contentLayoutDirection
import com.sysalin.tv.ui.util.contentTextDirection

import kotlinx.coroutines.launch

/**
 * Consent dialog for P2P. [onEnableP2p] runs only when the user confirms;
 * [onDismiss] runs otherwise.
 */
@Composable
fun P2pConsentDialog(
    onEnableP2p: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered so the same requester survives recomposition. The LaunchedEffect needs it to
    // reach the card it is attached to.
    val enableFocusRequester = remember { FocusRequester() }
    // Read once here because the text is used three times: for the layout direction, for the
    // description Text and for the accessibility description.
    val descriptionText = stringResource(R.string.p2p_consent_body)
    // Keyed on the text, so the direction is only worked out again when the string changes, for
    // example after a locale change. It is not recomputed on every recomposition.
    val contentDirection = remember(descriptionText) { contentLayoutDirection(descriptionText) }

    // Turning off the platform default width lets the Column's fixed 520dp width set the dialog's
    // width. The default DialogProperties leave back press and outside click dismissal on, and
    // both go to onDismissRequest.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        AmbientDialogEffect(onDismiss)
        // Runs once when the dialog's content enters composition, inside the dialog's window, so
        // the card holding enableFocusRequester is attached by then. That is the dismiss card, so
        // a stray select press leaves P2P off.
        LaunchedEffect(Unit) {
            enableFocusRequester.requestFocus()
        }
        // Everything below inherits this direction, including the Row of cards. With right-to-left
        // text, "no thanks" (the first child) goes to the right and enable goes to the left.
        CompositionLocalProvider(LocalLayoutDirection provides contentDirection) {
            // clip comes before background so the card colour is drawn inside the rounded shape.
            // In the other order the corners would be filled square.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(SysalinTheme.radii.xl))
                    .background(SysalinTheme.colors.backgroundCard),
                contentAlignment = Alignment.TopStart,
            ) {
                // CenterHorizontally centres the title. The description Box and the button Row
                // fill the width anyway, so it has no visible effect on them.
                Column(
                    modifier = Modifier
                        .width(520.dp)
                        .padding(SysalinTheme.spacing.xl),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The title is centred whatever the layout direction, so it reads the same in
                    // both directions.
                    Text(
                        text = stringResource(R.string.p2p_consent_title),
                        color = SysalinTheme.colors.textPrimary,
                        style = MaterialTheme.typography.headlineSmall,
                        textAlign = TextAlign.Center,
                    )

                    // Vertical gap between the title and the description.
                    Spacer(modifier = Modifier.height(SysalinTheme.spacing.lg))

                    // The scroll state is shared by verticalScroll and the key handler. The
                    // handler reads the viewport size and the scroll limits from it.
                    val descriptionScrollState = rememberScrollState()
                    // This scope belongs to this composition, so any scroll animation it starts is
                    // cancelled when the dialog leaves composition.
                    val descriptionScope = rememberCoroutineScope()
                    // focusable lets the D-pad land on the description so the key handler can see
                    // events. mergeDescendants with contentDescription makes accessibility
                    // services read the whole body as one item.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .verticalScroll(descriptionScrollState)
                            .onPreviewKeyEvent { event ->
                                // D-pad up/down scrolls the description while it has focus
                                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                // Each press scrolls half of the visible height. For example, a
                                // 400px viewport moves 200px per press, so the last line seen
                                // stays on screen.
                                val step = descriptionScrollState.viewportSize / 2f
                                // Only up and down are handled here. Left, right and select return
                                // false and keep their normal focus and click behaviour.
                                when (event.key) {
                                    Key.DirectionDown -> {
                                        // At the bottom the event is not consumed. Default focus
                                        // search can then move focus down out of the description
                                        // to the button row.
                                        if (!descriptionScrollState.canScrollForward) return@onPreviewKeyEvent false
                                        // animateScrollBy is a suspend call, so it runs in the
                                        // scope. The handler returns true straight away, which
                                        // stops the same key press from also moving focus.
                                        descriptionScope.launch { descriptionScrollState.animateScrollBy(step) }
                                        true
                                    }
                                    // The same pattern upward. Backward scrolling is allowed until
                                    // the offset is back at zero, and after that the press falls
                                    // through to focus search.
                                    Key.DirectionUp -> {
                                        if (!descriptionScrollState.canScrollBackward) return@onPreviewKeyEvent false
                                        descriptionScope.launch { descriptionScrollState.animateScrollBy(-step) }
                                        true
                                    }
                                    else -> false
                                }
                            }
                            .focusable()
                            .semantics(mergeDescendants = true) { contentDescription = descriptionText },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // textDirection decides how mixed-direction text is ordered. The end
                        // padding leaves a small gap on the end side, whichever side that is in
                        // the current direction.
                        Text(
                            text = descriptionText,
                            color = SysalinTheme.colors.textSecondary,
                            style = MaterialTheme.typography.bodyMedium.copy(
                                textDirection = contentTextDirection(descriptionText),
                            ),
                            textAlign = TextAlign.Start,
                            modifier = Modifier.padding(end = SysalinTheme.spacing.xs),
                        )
                    }

                    // Larger gap (xl rather than lg) between the description and the buttons.
                    Spacer(modifier = Modifier.height(SysalinTheme.spacing.xl))

                    // Both cards use weight(1f), so each takes half the width minus the lg
                    // spacing. The dismiss card (the first child) keeps the same container colour
                    // when focused. Its focus shows only through the 1.05 scale and the focus-ring
                    // border. Its onClick is onDismiss, so it ends in the same callback as back
                    // press.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.lg),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Dismiss — focused by default. Leaves P2P off.
                        Card(
                            onClick = onDismiss,
                            modifier = Modifier
                                .weight(1f)
                                .focusRequester(enableFocusRequester),
                            shape = CardDefaults.shape(shape = RoundedCornerShape(SysalinTheme.radii.md)),
                            colors = CardDefaults.colors(
                                containerColor = SysalinTheme.colors.backgroundElevated,
                                focusedContainerColor = SysalinTheme.colors.backgroundElevated,
                            ),
                            scale = CardDefaults.scale(focusedScale = 1.05f),
                            border = CardDefaults.border(
                                focusedBorder = Border(
                                    border = SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs),
                                    shape = RoundedCornerShape(SysalinTheme.radii.md),
                                ),
                            ),
                        ) {
                            // The vertical padding uses the theme's cardHeaderOffset value, while
                            // the enable card uses a fixed 14dp.
                            Text(
                                text = stringResource(R.string.action_no_thanks),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = SysalinTheme.spacing.lg,
                                        vertical = SysalinTheme.spacing.cardHeaderOffset,
                                    ),
                                color = SysalinTheme.colors.textPrimary,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.titleMedium,
                            )
                        }

                        // Enable
                        var enableFocused by remember { mutableStateOf(false) }
                        // This card is the only place that calls onEnableP2p. It does not get
                        // initial focus, so the user has to move onto it before selecting. Its
                        // onFocusChanged writes enableFocused, which the Text below reads.
                        Card(
                            onClick = onEnableP2p,
                            modifier = Modifier
                                .weight(1f)
                                .onFocusChanged { enableFocused = it.isFocused },
                            shape = CardDefaults.shape(shape = RoundedCornerShape(SysalinTheme.radii.md)),
                            colors = CardDefaults.colors(
                                containerColor = SysalinTheme.colors.backgroundElevated,
                                focusedContainerColor = SysalinTheme.colors.secondary,
                            ),
                            scale = CardDefaults.scale(focusedScale = 1.05f),
                            border = CardDefaults.border(
                                focusedBorder = Border(
                                    border = SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs),
                                    shape = RoundedCornerShape(SysalinTheme.radii.md),
                                ),
                            ),
                        ) {
                            // When focused, the container switches to the secondary colour. The
                            // text colour has to switch with it to stay readable.
                            Text(
                                text = stringResource(R.string.p2p_consent_enable),
                                modifier = Modifier
                                    .padding(horizontal = SysalinTheme.spacing.lg, vertical = 14.dp)
                                    .fillMaxWidth(),
                                color = if (enableFocused) {
                                    // onSecondary is used while enableFocused is true, to match
                                    // the secondary container colour.
                                    SysalinTheme.colors.onSecondary
                                } else {
                                    // textPrimary is used when unfocused, the same as the dismiss
                                    // card, because both containers are backgroundElevated then.
                                    SysalinTheme.colors.textPrimary
                                },
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.titleMedium,
                            )
                        }
                    }
                }
            }
        }
    }
}
