/*
 * Draws the three kinds of grid cell that are not posters: a "See all" card, a collection folder
 * card and a full-width section title. Both cards are built on PosterCardFrame with the caller's
 * focus requester, focus callback and click handler, and with no long-press action. They therefore
 * take focus and clicks the same way the frame handles any other card, and only their content
 * differs. The section title is plain text with no frame, so it never takes focus.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.domain.model.CollectionFolder
import com.sysalin.tv.ui.components.MonochromePosterPlaceholder
import com.sysalin.tv.ui.components.PosterCardFrame
import com.sysalin.tv.ui.components.PosterCardStyle
import com.sysalin.tv.ui.theme.SysalinTheme

/** The "See all" card closing a catalog's section of the grid. */
@Composable
fun SeeAllGridCard(
    onClick: () -> Unit,
    posterCardStyle: PosterCardStyle,
    focusRequester: FocusRequester?,
    onFocused: () -> Unit,
    label: String,
) {
    // No long-press menu is offered. Focus, click and the card's look come from the frame and the
    // given poster style.
    PosterCardFrame(
        onClick = onClick,
        posterCardStyle = posterCardStyle,
        modifier = Modifier,
        focusRequester = focusRequester,
        onFocused = onFocused,
        onLongPress = null,
    ) {
        // Centered in the card and padded, so a long label stays clear of the card's edges.
        Text(
            text = label,
            style = MaterialTheme.typography.titleSmall,
            color = SysalinTheme.colors.textPrimary,
            textAlign = TextAlign.Center,
            modifier = Modifier.align(Alignment.Center).padding(SysalinTheme.spacing.sm),
        )
    }
}

/** A collection folder in the grid: the folder's title over a plain card. */
@Composable
fun GridCollectionFolderCard(
    folder: CollectionFolder,
    collectionTitle: String,
    focusGlowEnabled: Boolean,
    posterCardStyle: PosterCardStyle,
    focusRequester: FocusRequester?,
    onFocused: () -> Unit,
    onClick: () -> Unit,
) {
    PosterCardFrame(
        onClick = onClick,
        posterCardStyle = posterCardStyle,
        modifier = Modifier,
        focusRequester = focusRequester,
        onFocused = onFocused,
        onLongPress = null,
    ) {
        // The placeholder fills the card in place of artwork and carries the folder title as its
        // content description.
        MonochromePosterPlaceholder(modifier = Modifier.fillMaxSize(), contentDescription = folder.title)
        // The text column is pinned to the bottom-start corner on top of the placeholder.
        Column(modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(SysalinTheme.spacing.sm)) {
            // The folder title gets up to two lines and the collection title one line. Both end in
            // an ellipsis when cut.
            Text(text = folder.title, style = MaterialTheme.typography.titleSmall, color = SysalinTheme.colors.textPrimary, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(text = collectionTitle, style = MaterialTheme.typography.labelSmall, color = SysalinTheme.colors.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** A section title across the whole grid. */
@Composable
fun SectionDivider(title: String) {
    Text(
        text = title,
        style = MaterialTheme.typography.headlineSmall,
        color = SysalinTheme.colors.textPrimary,
        modifier = Modifier.fillMaxWidth().padding(top = SysalinTheme.spacing.xl, bottom = SysalinTheme.spacing.sm),
    )
}
