/*
 * Draws the parts of one row in the stream list: an optional provider header and a clickable
 * stream card, plus the SharedStream pair of a stream and the member sharing it. The card reports
 * focus changes through onFocused. When onMoveUp is given, it takes the Up key before normal focus
 * search sees it. It is drawn at half opacity when a badge filter dims it. Its text falls back
 * through name, title and addon name, so a card always has a heading.
 */
package com.sysalin.tv.ui.screens.stream

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.sysalin.tv.core.streams.StreamBadgePlacement
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.ui.theme.SysalinTheme

/** A stream a party member shares, offered above the list. */
data class SharedStream(
    val stream: Stream,
    /** Who shares it, when known. */
    val memberName: String?,
)

/** Header above the streams of one plugin source within an addon; nothing when [label] is null. */
@Composable
fun StreamProviderHeader(label: String?) {
    /**
     * A null label adds no element, so the parent's spacing gets no gap for it.
     */
    if (label == null) return
    Text(
        text = label,
        color = SysalinTheme.colors.textSecondary,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.padding(start = SysalinTheme.spacing.md, top = SysalinTheme.spacing.sm)
    )
}

/**
 * One stream: its name and description, the addon it came from, size and badges. [onMoveUp]
 * takes the Up key (to the addon chips) when set.
 */
@Composable
fun StreamCard(
    stream: Stream,
    onClick: () -> Unit,
    isKinoHubRecommended: Boolean,
    showFileSizeBadges: Boolean,
    showAddonLogo: Boolean,
    badgePlacement: StreamBadgePlacement,
    dimForBadgeFilter: Boolean,
    focusRequester: FocusRequester,
    onFocused: (Boolean) -> Unit,
    onMoveUp: (() -> Unit)?,
    partySourceLabel: String?,
) {
    // alpha comes last in the chain, so dimming covers the whole surface, including its focused
    // colour.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onFocusChanged { onFocused(it.isFocused) }
            .onPreviewKeyEvent { event ->
                if (onMoveUp != null && event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
                    // Only a KeyDown of Up is taken; the key-up and all other keys pass through.
                    onMoveUp()
                    // Consuming the event stops the default focus move, so only onMoveUp decides
                    // where focus goes.
                    true
                } else {
                    // Unconsumed events continue to normal focus handling.
                    false
                }
            }
            .alpha(if (dimForBadgeFilter) 0.5f else 1f),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(SysalinTheme.radii.md)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = SysalinTheme.colors.backgroundCard,
            focusedContainerColor = SysalinTheme.colors.focusBackground,
        ),
    ) {
        Column(
            modifier = Modifier.padding(SysalinTheme.spacing.md),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                // The heading falls back from name to title to addon name. A recommended stream is
                // tinted primary. weight(1f) leaves the size text its natural width beside it.
                Text(
                    text = stream.name ?: stream.title ?: stream.addonName,
                    color = if (isKinoHubRecommended) SysalinTheme.colors.primary else SysalinTheme.colors.textPrimary,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                // Shown only when the setting is on and the stream has a size.
                if (showFileSizeBadges) stream.size?.let { Text(text = it, color = SysalinTheme.colors.textSecondary) }
            }
            (stream.description ?: stream.title.takeIf { stream.name != null })?.let {
                // The text is the description, or else the title but only when a name exists,
                // since without a name the title is already the heading. With neither, no line is
                // drawn.
                Text(
                    text = it,
                    color = SysalinTheme.colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The footer holds the addon name (only when showAddonLogo is set and the name is not
            // blank) and the party label. Badge names are added only with BOTTOM placement. For
            // example, addon "X" with badges 4K and HDR at BOTTOM gives "X · 4K · HDR".
            val footer = listOfNotNull(
                stream.addonName.takeIf { showAddonLogo && it.isNotBlank() },
                partySourceLabel,
            ) + if (badgePlacement == StreamBadgePlacement.BOTTOM) stream.badges.map { it.name } else emptyList()
            // An empty footer draws nothing, so a card without any of these parts gains no blank
            // line.
            if (footer.isNotEmpty()) {
                // Kept to one line; longer footers end in an ellipsis.
                Text(
                    text = footer.joinToString(" · "),
                    color = SysalinTheme.colors.textTertiary,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
