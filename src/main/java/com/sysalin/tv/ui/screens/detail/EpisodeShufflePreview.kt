/*
 * Renders a full-screen TV dialog that previews one shuffled episode and lets the user play it,
 * shuffle again or go back. EpisodeShufflePreview owns the dialog window, the key handling and the
 * focus graph, and it draws ShuffleEpisodeArtwork for the 16:9 image panel. The caller supplies
 * all state as parameters and receives every action through callbacks. Once `starting` is true,
 * every callback and all key input are blocked, so nothing fires while playback is launching. A
 * long press on the play button opens PlayManualOverrideDialog, and closing that dialog bumps a
 * counter that is passed back to the play button.
 */
package com.sysalin.tv.ui.screens.detail

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.tv.material3.Button
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.Video
import com.sysalin.tv.ui.components.PlayManualOverrideDialog
import com.sysalin.tv.ui.screens.ambient.AmbientDialogEffect
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.localizeEpisodeTitle

/**
 * Each action invokes its callback only when starting is false. The override dialog is composed
 * after the Dialog block rather than inside it.
 */
@Composable
fun EpisodeShufflePreview(
    meta: Meta,
    episode: Video,
    includeWatched: Boolean,
    isWatched: Boolean,
    isResume: Boolean,
    showManualPlayOption: Boolean,
    blurUnwatchedEpisodes: Boolean,
    canShuffleAgain: Boolean,
    starting: Boolean,
    onBack: () -> Unit,
    onPlay: () -> Unit,
    onPlayManually: () -> Unit,
    onStartFromBeginning: () -> Unit,
    onShuffleAgain: () -> Unit,
) {
    // Targets the play button. It receives the initial focus, and it is where Down from the back
    // button leads.
    val primaryFocus = remember { FocusRequester() }
    // Targets the back button, so Up from the play and shuffle-again buttons returns to it.
    val backFocus = remember { FocusRequester() }
    // Starts false and nothing resets it, so only key-ups that arrive before the dialog's first
    // key-down are consumed, for example the release of a key already held when the dialog
    // appeared.
    val keyPressed = remember { mutableStateOf(false) }
    // Keyed on episode.id, so shuffling to a different episode resets this to false and closes any
    // open override dialog.
    var showManualOverride by remember(episode.id) { mutableStateOf(false) }
    // Incremented whenever the override dialog closes, whether by dismiss or by either action, and
    // the new value reaches PlayButton as focusResetKey. It is never reset, so it only grows.
    var dialogResetKey by remember { mutableIntStateOf(0) }
    val configuration = LocalConfiguration.current
    // A height under 600dp, for example 540dp, switches to tighter padding and spacing, a smaller
    // headline and three overview lines instead of four.
    val isShortScreen = configuration.screenHeightDp < 600

    // Back and outside dismissal are ignored while starting. The platform default width is turned
    // off so the content can fill the whole screen.
    Dialog(
        onDismissRequest = { if (!starting) onBack() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // Gives AmbientDialogEffect the same guarded back action as the dialog's dismiss request.
        AmbientDialogEffect { if (!starting) onBack() }
        // Runs when the dialog first composes and again whenever canShuffleAgain flips, pulling
        // focus back to play. runCatching absorbs the IllegalStateException that requestFocus
        // throws if the requester is not yet attached to a focusable node.
        LaunchedEffect(canShuffleAgain) {
            runCatching { primaryFocus.requestFocus() }
        }
        // Shows the dialog without the window animation and background dim.
        val dialogWindow = (LocalView.current.parent as? DialogWindowProvider)?.window
        // SideEffect runs after every successful composition, so these settings are reapplied on
        // each recomposition. When the view's parent is not a DialogWindowProvider, the as? cast
        // yields null and both calls are skipped.
        SideEffect {
            dialogWindow?.setWindowAnimations(0)
            dialogWindow?.setDimAmount(0f)
        }

        // The preview handler sees keys before the focused children do. While starting, the early
        // return consumes every event, so focus cannot move and no button can be clicked.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.linearGradient(
                        colors = listOf(
                            Color(0xFF070707),
                            Color(0xFF101010),
                            Color(0xFF151515),
                        ),
                    ),
                )
                .onPreviewKeyEvent { keyEvent ->
                    if (starting) return@onPreviewKeyEvent true
                    when (keyEvent.nativeKeyEvent.action) {
                        // Recording the key-down and then returning false lets the focused button
                        // still receive the event.
                        AndroidKeyEvent.ACTION_DOWN -> {
                            keyPressed.value = true
                            false
                        }
                        // A key-up whose key-down was not seen here is swallowed.
                        AndroidKeyEvent.ACTION_UP -> !keyPressed.value
                        else -> false
                    }
                }
                .padding(
                    horizontal = if (isShortScreen) 40.dp else 64.dp,
                    vertical = if (isShortScreen) 24.dp else 40.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Down is routed explicitly to the play button rather than left to the default
                // focus search.
                Button(
                    onClick = { if (!starting) onBack() },
                    modifier = Modifier
                        .focusRequester(backFocus)
                        .focusProperties { down = primaryFocus },
                    content = backLambda,
                )
                Text(
                    text = meta.name,
                    color = SysalinTheme.colors.textPrimary,
                    style = MaterialTheme.typography.titleLarge,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }

            // Takes all the height left after the header row and splits it evenly between the
            // artwork column and the text column.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(40.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // Artwork is hidden only for unwatched episodes when blurring is on, so
                    // watched episodes always show their thumbnail.
                    ShuffleEpisodeArtwork(
                        episode = episode,
                        isWatched = isWatched,
                        hidden = blurUnwatchedEpisodes && !isWatched,
                    )
                    // Tells which pool the episode was drawn from, as chosen by includeWatched.
                    Text(
                        text = stringResource(
                            if (includeWatched) {
                                R.string.random_episode_include_watched
                            } else {
                                R.string.random_episode_unwatched
                            },
                        ),
                        color = SysalinTheme.colors.textSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(if (isShortScreen) 12.dp else 20.dp),
                ) {
                    Text(
                        text = stringResource(R.string.shuffle_preview_title),
                        color = SysalinTheme.colors.primary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    // A missing season or episode number is formatted as 0, so an episode with
                    // neither number shows both as 0.
                    Text(
                        text = stringResource(
                            R.string.season_episode_format,
                            episode.season ?: 0,
                            episode.episode ?: 0,
                        ),
                        color = SysalinTheme.colors.textSecondary,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    val episodeTitleContext = LocalContext.current
                    val localizedEpisodeTitle = localizeEpisodeTitle(episode.title, episodeTitleContext)
                    Text(
                        text = localizedEpisodeTitle,
                        color = SysalinTheme.colors.textPrimary,
                        style = if (isShortScreen) {
                            MaterialTheme.typography.headlineMedium
                        } else {
                            MaterialTheme.typography.headlineLarge
                        },
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A null, empty or whitespace-only overview drops the text entirely, so no
                    // empty slot takes part in the spacing.
                    episode.overview?.takeIf { it.isNotBlank() }?.let { overview ->
                        Text(
                            text = overview,
                            color = SysalinTheme.colors.textSecondary,
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = if (isShortScreen) 3 else 4,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // starting takes precedence over resume, so the label switches to the
                        // starting text even for a resumable episode.
                        val playLabel = if (starting) {
                            stringResource(R.string.shuffle_starting)
                        } else if (isResume) {
                            stringResource(R.string.detail_btn_resume)
                        } else {
                            stringResource(R.string.shuffle_play_episode)
                        }
                        // Up goes to back and Down is cancelled, so focus stays in this row. Long
                        // press is wired only when not starting and there is something to offer,
                        // either manual play or a restart for a resume. With null, the button has
                        // no long-click action.
                        PlayButton(
                            text = playLabel,
                            modifier = Modifier.focusProperties {
                                up = backFocus
                                down = FocusRequester.Cancel
                            },
                            onClick = { if (!starting) onPlay() },
                            onLongClick = if (!starting && (showManualPlayOption || isResume)) {
                                { showManualOverride = true }
                            } else {
                                null
                            },
                            focusRequester = primaryFocus,
                            focusResetKey = dialogResetKey,
                        )
                        // Shown only when another episode is available. Its appearing or
                        // disappearing also re-runs the focus effect above, returning focus to
                        // play.
                        if (canShuffleAgain) {
                            Button(
                                onClick = { if (!starting) onShuffleAgain() },
                                modifier = Modifier.focusProperties {
                                    up = backFocus
                                    down = FocusRequester.Cancel
                                },
                                content = shuffleAgainLambda,
                            )
                        }
                    }

                    // Hidden while starting, so the row carries only the starting label.
                    if (!canShuffleAgain && !starting) {
                        Text(
                            text = stringResource(R.string.shuffle_only_episode),
                            color = SysalinTheme.colors.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }

    // Rechecks starting and the options on each composition, so the override dialog disappears if
    // playback starts or both options go away, even while showManualOverride stays true. Each
    // callback clears the flag and bumps dialogResetKey before forwarding to the caller.
    if (showManualOverride && !starting && (showManualPlayOption || isResume)) {
        val episodeTitleContext = LocalContext.current
        val localizedEpisodeTitle = localizeEpisodeTitle(episode.title, episodeTitleContext)
        PlayManualOverrideDialog(
            title = localizedEpisodeTitle,
            subtitle = stringResource(
                R.string.season_episode_format,
                episode.season ?: 0,
                episode.episode ?: 0,
            ),
            onDismiss = {
                showManualOverride = false
                dialogResetKey += 1
            },
            showManualPlay = showManualPlayOption,
            onPlayManually = {
                showManualOverride = false
                dialogResetKey += 1
                onPlayManually()
            },
            isResume = isResume,
            onStartFromBeginning = {
                showManualOverride = false
                dialogResetKey += 1
                onStartFromBeginning()
            },
        )
    }

}

/**
 * Draws a 16:9 card with a placeholder icon, layers the thumbnail over it when allowed, and pins a
 * watched-state badge to the bottom-left corner.
 */
@Composable
private fun ShuffleEpisodeArtwork(
    episode: Video,
    isWatched: Boolean,
    hidden: Boolean,
) {
    val context = LocalContext.current
    // Null when the thumbnail is missing, blank or hidden, so no image load starts. Because it is
    // keyed on context, URL and hidden, toggling hidden rebuilds or drops the request. The 960x540
    // size matches the 16:9 box.
    val artworkRequest = remember(context, episode.thumbnail, hidden) {
        episode.thumbnail
            ?.takeIf { it.isNotBlank() && !hidden }
            ?.let { url -> episodeOverlayBackdropRequest(context, url, widthPx = 960, heightPx = 540) }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(16.dp))
            .background(SysalinTheme.colors.backgroundCard),
        contentAlignment = Alignment.Center,
    ) {
        // Drawn first so the loaded image, which fills the box with Crop, covers it. The icon
        // stays visible until the image draws.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // VisibilityOff marks art that is hidden on purpose. Shuffle is the placeholder when
            // there is no thumbnail or it has not loaded yet.
            Icon(
                imageVector = if (hidden) Icons.Default.VisibilityOff else Icons.Default.Shuffle,
                contentDescription = null,
                tint = SysalinTheme.colors.textSecondary,
                modifier = Modifier.size(48.dp),
            )
            if (hidden) {
                Text(
                    text = stringResource(R.string.shuffle_artwork_hidden),
                    color = SysalinTheme.colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        artworkRequest?.let { request ->
            AsyncImage(
                model = request,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        // Composed last so the badge stays above the image. The outer 14dp padding is applied
        // before the background, so it stays transparent and insets the badge from the card edge;
        // the inner padding sits inside the black pill.
        Text(
            text = stringResource(
                if (isWatched) R.string.library_filter_watched else R.string.library_watched_filter_unwatched,
            ),
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(14.dp)
                .background(
                    color = Color.Black.copy(alpha = 0.8f),
                    shape = RoundedCornerShape(6.dp),
                )
                .padding(horizontal = 10.dp, vertical = 5.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
