/*
 * Shows a labelled row of three cards for picking a member tier on a TV settings screen, where the
 * first card stands for no tier (null). The composable holds no state of its own. The tier
 * argument decides which card is highlighted, and a click only reports the card's value through
 * onTierSelected. The highlight therefore moves only after the caller passes the new tier back in.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.tv.material3.Border
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Card
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.MemberTier
import com.sysalin.tv.ui.theme.SysalinTheme

@Composable
fun DebugMemberTierCard(
    tier: MemberTier?,
    onTierSelected: (MemberTier?) -> Unit,
) {
    // Each entry pairs a value with its label, and the order here is the left-to-right card order.
    // Null is a real option, so a null tier matches the first card in the equality check below.
    val options = listOf(
        null to stringResource(R.string.debug_member_tier_none),
        MemberTier.SUPPORTER to stringResource(R.string.debug_member_tier_one),
        MemberTier.SUPPORTER_PLUS to stringResource(R.string.debug_member_tier_two),
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
    ) {
        // The title and subtitle sit in their own column, so they use the tighter xs spacing
        // instead of the outer md gap.
        Column(verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs)) {
            Text(
                text = stringResource(R.string.debug_member_tier_title),
                style = MaterialTheme.typography.titleMedium,
                color = SysalinTheme.colors.textPrimary,
            )
            Text(
                text = stringResource(R.string.debug_member_tier_subtitle),
                style = MaterialTheme.typography.bodySmall,
                color = SysalinTheme.colors.textSecondary,
            )
        }

        // Every card gets weight(1f), so the three split the row width equally after the sm gaps.
        // Top alignment keeps the cards level when a label wraps and one card grows taller.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
            verticalAlignment = Alignment.Top,
        ) {
            options.forEach { (value, label) ->
                val selected = value == tier
                // Clicking the card that is already selected still calls onTierSelected with the
                // same value.
                Card(
                    onClick = { onTierSelected(value) },
                    modifier = Modifier
                        .weight(1f)
                        .semantics {
                            // The radio-button role and selected flag let accessibility services
                            // announce the cards as a single-choice set and say which one is
                            // chosen.
                            role = Role.RadioButton
                            this.selected = selected
                        },
                    shape = CardDefaults.shape(
                        shape = RoundedCornerShape(SysalinTheme.radii.sm),
                    ),
                    colors = CardDefaults.colors(
                        containerColor = if (selected) {
                            // An unfocused selected card gets the secondary colour at 20% alpha.
                            // When focused, every card uses focusBackground, whether it is
                            // selected or not.
                            SysalinTheme.colors.secondary.copy(alpha = 0.2f)
                        } else {
                            SysalinTheme.colors.backgroundCard
                        },
                        focusedContainerColor = SysalinTheme.colors.focusBackground,
                    ),
                    scale = CardDefaults.scale(
                        focusedScale = 1.04f,
                    ),
                    border = CardDefaults.border(
                        border = if (selected) {
                            // A selected card keeps a hairline focus-ring border even without
                            // focus. The focused border uses the xxs width, so selection and focus
                            // stay visually distinct.
                            Border(
                                border = SysalinTheme.focusRing.border(SysalinTheme.spacing.hairline),
                                shape = RoundedCornerShape(SysalinTheme.radii.sm),
                            )
                        } else {
                            Border.None
                        },
                        focusedBorder = Border(
                            border = SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs),
                            shape = RoundedCornerShape(SysalinTheme.radii.sm),
                        ),
                    ),
                ) {
                    // The label fills the card's width and is centred, so text sits in the middle
                    // of each equal share.
                    Text(
                        text = label,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = SysalinTheme.spacing.md,
                                vertical = SysalinTheme.spacing.lg,
                            ),
                        color = SysalinTheme.colors.textPrimary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}
