/*
 * Shows a modal consent dialog that must be confirmed before the addon named by addonName is
 * installed. A single checked flag is saved per addonName. The checkbox card toggles it. The
 * install card reads it both to ignore clicks and to pick its colours. The cancel card and the
 * dialog's dismiss request both go straight to onDismiss, and AmbientDialogEffect is given the
 * same callback. Title, body and checkbox sit in a scrollable upper column whose height is capped.
 * The two action cards sit in a fixed row below it, so they stay on screen however long the body
 * text is.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.sysalin.tv.R
import com.sysalin.tv.ui.screens.ambient.AmbientDialogEffect
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The dialog never hides itself. Install only calls onInstall, and it stays shown until the caller
 * stops composing it, so the caller must drop it from composition in both callbacks to close it.
 */
@Composable
fun TrackingAddonConsentDialog(
    addonName: String,
    onInstall: () -> Unit,
    onDismiss: () -> Unit
) {
    // Keying on addonName resets the flag to false if the dialog is reused for a different addon,
    // so consent given for one addon never carries over to another. rememberSaveable keeps the
    // tick across configuration changes. It starts false, so install does nothing until the user
    // ticks the box.
    var checked by rememberSaveable(addonName) { mutableStateOf(false) }
    // The same remembered instance is attached to the checkbox card below and used by the
    // LaunchedEffect. requestFocus needs the requester attached to a composed node, which is why
    // the effect runs inside the dialog content.
    val checkboxFocusRequester = remember { FocusRequester() }

    // Turning off the platform default width lets the dialog take the 560dp width set on the inner
    // column instead of the window's default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        AmbientDialogEffect(onDismiss)
        // Runs once when the dialog's content enters composition, inside the dialog's window, so
        // the checkbox is attached by then. Initial D-pad focus lands on the consent checkbox
        // rather than on a button.
        LaunchedEffect(Unit) {
            checkboxFocusRequester.requestFocus()
        }

        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(SysalinTheme.radii.xl))
                .background(SysalinTheme.colors.backgroundCard),
            contentAlignment = Alignment.TopStart
        ) {
            // The height cap is 90% of the screen height in dp. For example, a screenHeightDp of
            // 540 gives a 486dp maximum, including padding.
            Column(
                modifier = Modifier
                    .width(560.dp)
                    .heightIn(max = (LocalConfiguration.current.screenHeightDp * 0.9f).dp)
                    .padding(SysalinTheme.spacing.xl),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // weight with fill = false lets this column take only the height its content
                // needs, up to whatever is left after the spacer and the button row. Long body
                // text then scrolls here instead of pushing the buttons off the dialog. Short
                // content does not stretch to the cap.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.addon_tracking_consent_title),
                        style = MaterialTheme.typography.headlineSmall,
                        color = SysalinTheme.colors.textPrimary,
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(SysalinTheme.spacing.lg))

                    Text(
                        text = stringResource(R.string.addon_tracking_consent_body, addonName),
                        style = MaterialTheme.typography.bodyMedium,
                        color = SysalinTheme.colors.textSecondary,
                        modifier = Modifier.fillMaxWidth()
                    )

                    Spacer(modifier = Modifier.height(SysalinTheme.spacing.lg))

                    // The label is resolved here because stringResource is composable and cannot
                    // be called inside the semantics block. It is read again whenever checked
                    // flips and recomposes this scope.
                    val checkedLabel = stringResource(
                        if (checked) R.string.addon_tracking_consent_checked
                        else R.string.addon_tracking_consent_unchecked
                    )

                    // The whole card is the toggle: a click anywhere on it flips checked, which
                    // recolours the icon and enables the install action.
                    Card(
                        onClick = { checked = !checked },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(checkboxFocusRequester)
                            .semantics(mergeDescendants = false) {
                                // Role and stateDescription let accessibility services announce
                                // the card as a checkbox with its checked or unchecked label. The
                                // icon below carries no description of its own.
                                role = Role.Checkbox
                                stateDescription = checkedLabel
                            },
                        shape = CardDefaults.shape(shape = RoundedCornerShape(SysalinTheme.radii.md)),
                        colors = CardDefaults.colors(
                            containerColor = SysalinTheme.colors.backgroundElevated,
                            focusedContainerColor = SysalinTheme.colors.backgroundElevated
                        ),
                        scale = CardDefaults.scale(focusedScale = 1.02f),
                        border = CardDefaults.border(
                            focusedBorder = Border(
                                border = SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs),
                                shape = RoundedCornerShape(SysalinTheme.radii.md)
                            )
                        )
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = SysalinTheme.spacing.lg, vertical = 14.dp),
                            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Decorative only: the null contentDescription leaves the checked
                            // state to the card's semantics. Tint and glyph both follow checked.
                            Icon(
                                imageVector = if (checked) Icons.Filled.CheckBox else Icons.Filled.CheckBoxOutlineBlank,
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                tint = if (checked) SysalinTheme.colors.secondary else SysalinTheme.colors.textSecondary
                            )
                            // weight(1f) gives the label the row width left after the 24dp icon
                            // and the spacing, so long text wraps instead of pushing the icon
                            // aside.
                            Text(
                                text = stringResource(R.string.addon_tracking_consent_checkbox),
                                style = MaterialTheme.typography.bodyMedium,
                                color = SysalinTheme.colors.textPrimary,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(SysalinTheme.spacing.xl))

                // Both cards take weight(1f), so they split the width equally. Top alignment keeps
                // their tops level if one label wraps onto more lines than the other.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.lg),
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel calls the same onDismiss used for the dialog's own dismiss request,
                    // so both paths reach the caller identically.
                    Card(
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f),
                        shape = CardDefaults.shape(shape = RoundedCornerShape(SysalinTheme.radii.md)),
                        colors = CardDefaults.colors(
                            containerColor = SysalinTheme.colors.backgroundElevated,
                            focusedContainerColor = SysalinTheme.colors.backgroundElevated
                        ),
                        scale = CardDefaults.scale(focusedScale = 1.05f),
                        border = CardDefaults.border(
                            focusedBorder = Border(
                                border = SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs),
                                shape = RoundedCornerShape(SysalinTheme.radii.md)
                            )
                        )
                    ) {
                        Text(
                            text = stringResource(R.string.cancel),
                            style = MaterialTheme.typography.titleMedium,
                            color = SysalinTheme.colors.textPrimary,
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = SysalinTheme.spacing.lg, vertical = 14.dp)
                        )
                    }

                    // Focus is tracked by hand because the card's content lambda has no access to
                    // its focus state. This flag is plain remember, not saveable, and
                    // onFocusChanged keeps it current. It only affects the text colour below.
                    var installFocused by remember { mutableStateOf(false) }
                    // The install card stays focusable and clickable while unchecked. A click is
                    // simply ignored until checked is true, and the disabled look comes only from
                    // the colours chosen below.
                    Card(
                        onClick = {
                            if (checked) onInstall()
                        },
                        modifier = Modifier
                            .weight(1f)
                            .onFocusChanged { installFocused = it.isFocused },
                        shape = CardDefaults.shape(shape = RoundedCornerShape(SysalinTheme.radii.md)),
                        colors = CardDefaults.colors(
                            containerColor = SysalinTheme.colors.backgroundElevated,
                            focusedContainerColor = if (checked) {
                                // The focused fill turns to secondary only once consent is given,
                                // marking the card as actionable.
                                SysalinTheme.colors.secondary
                            } else {
                                // While unchecked, the focused fill stays the same as the
                                // unfocused one, so focus shows only through the border and scale.
                                SysalinTheme.colors.backgroundElevated
                            }
                        ),
                        scale = CardDefaults.scale(focusedScale = 1.05f),
                        border = CardDefaults.border(
                            focusedBorder = Border(
                                border = SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs),
                                shape = RoundedCornerShape(SysalinTheme.radii.md)
                            )
                        )
                    ) {
                        Text(
                            text = stringResource(R.string.addon_tracking_consent_install),
                            style = MaterialTheme.typography.titleMedium,
                            color = when {
                                // Order matters: the unchecked test comes first, so unchecked text
                                // is tertiary even while focused.
                                !checked -> SysalinTheme.colors.textTertiary
                                // When checked and focused, the background is secondary, so
                                // onSecondary is used for contrast. Checked but unfocused falls
                                // through to textPrimary on the elevated background.
                                installFocused -> SysalinTheme.colors.onSecondary
                                else -> SysalinTheme.colors.textPrimary
                            },
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                .padding(horizontal = SysalinTheme.spacing.lg, vertical = 14.dp)
                                .fillMaxWidth()
                        )
                    }
                }
            }
        }
    }
}
