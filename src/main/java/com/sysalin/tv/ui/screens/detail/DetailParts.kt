/*
 * Draws the top of the detail page and its small building blocks. HeroSection lays out an optional
 * poster, the logo or title, a facts line built from Meta, the description with its full-text
 * overlay, and a row of action buttons drawn through PlayButton and the private HeroButton. The
 * only state it holds is the overlay's open flag; everything else comes from its parameters.
 * CastMemberItem draws one cast card and SeasonLabel a season heading. DetailTestTags holds the
 * strings that testTag attaches to these controls and to the episode options overlay.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.EpisodeShuffleSettings
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.MetaCastMember
import com.sysalin.tv.domain.model.NextToWatch
import com.sysalin.tv.kinohub.KinoHubStreamLabels
import com.sysalin.tv.kinohub.khSeasonsLabel
import com.sysalin.tv.ui.components.SynopsisDescription
import com.sysalin.tv.ui.components.SynopsisOverlay
import com.sysalin.tv.ui.theme.SysalinTheme

/** The page's main button; [focusResetKey] rebuilds it (and its focus state) when it changes. */
@Composable
fun PlayButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    focusRequester: FocusRequester? = null,
    focusResetKey: Int = 0,
) {
    // Using focusResetKey as the key means that a new value discards this Button's remembered
    // state, focus included, and composes a fresh one. The same value keeps it.
    key(focusResetKey) {
        Button(
            onClick = onClick,
            onLongClick = onLongClick,
            modifier = modifier
                .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                .testTag(DetailTestTags.PLAY),
        ) {
            // The icon has no content description because the text beside it names the action.
            Icon(imageVector = Icons.Default.PlayArrow, contentDescription = null)
            Text(text = text, modifier = Modifier.padding(start = 8.dp))
        }
    }
}

/** "Season 2", or "Specials" for season 0. */
@Composable
fun SeasonLabel(season: Int) {
    // Season 0 maps to the specials string. Any other number is filled into the season format, so
    // 2 gives episodes_season with 2.
    Text(
        text = if (season == 0) stringResource(R.string.episodes_specials) else stringResource(R.string.episodes_season, season)
    )
}

/** One cast card: round photo, name and character. */
@Composable
fun CastMemberItem(
    member: MetaCastMember,
    modifier: Modifier = Modifier,
    width: Dp = 120.dp,
    imageSize: Dp = 96.dp,
    onFocused: () -> Unit = {},
    onClick: () -> Unit,
) {
    // onFocused runs each time the card gains focus and not when it loses focus.
    Button(
        onClick = onClick,
        modifier = modifier
            .width(width)
            .onFocusChanged { if (it.isFocused) onFocused() }
            .testTag(DetailTestTags.castMember(member.name)),
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
            // The card-coloured circle is drawn even when member.photo is null, so every card
            // keeps the same size and shape.
            Box(
                modifier = Modifier
                    .size(imageSize)
                    .clip(CircleShape)
                    .background(SysalinTheme.colors.backgroundCard),
            ) {
                // The photo is cropped to fill that same imageSize circle.
                member.photo?.let { photo ->
                    AsyncImage(
                        model = photo,
                        contentDescription = member.name,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(imageSize),
                    )
                }
            }
            // The name and the character are each limited to one line with an ellipsis, so they
            // fit the fixed card width.
            Text(text = member.name, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelLarge)
            // No character line is drawn when character is null.
            member.character?.let { character ->
                Text(
                    text = character,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall,
                    color = SysalinTheme.colors.textSecondary,
                )
            }
        }
    }
}

/**
 * The top of the detail page: logo or title, the facts line, the description and the action
 * buttons. Each button fires only its own callback; optional buttons show when their flag is set.
 */
@Composable
fun HeroSection(
    meta: Meta,
    nextToWatch: NextToWatch?,
    posterPainter: Painter?,
    logoPainter: Painter?,
    isInLibrary: Boolean,
    librarySourceMode: LibrarySourceMode,
    isWatched: Boolean,
    isFavorite: Boolean,
    showEpisodeFileButton: Boolean,
    isTrailerPlaying: Boolean,
    isPlaybackActive: Boolean,
    shuffleSettings: EpisodeShuffleSettings,
    isShuffleButtonVisible: Boolean,
    onPlayButtonClick: () -> Unit,
    onTrailerButtonClick: () -> Unit,
    onWatchedButtonClick: () -> Unit,
    onFavoriteButtonClick: () -> Unit,
    onEpisodeFileButtonClick: () -> Unit,
    onShuffleClick: () -> Unit,
    onPlayNext: () -> Unit,
    onMoreClick: () -> Unit,
    onShuffleSettingsClick: () -> Unit,
    onLibraryButtonClick: () -> Unit,
    playButtonFocusRequester: FocusRequester,
    isPlayButtonFocused: Boolean,
    shuffleButtonFocusRequester: FocusRequester,
) {
    val spacing = SysalinTheme.spacing
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = spacing.xxxl, vertical = spacing.xl),
        horizontalArrangement = Arrangement.spacedBy(spacing.xl),
    ) {
        // With no poster painter there is no poster column, and the text column starts at the
        // row's padding.
        posterPainter?.let { painter ->
            Image(
                painter = painter,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.width(160.dp).height(240.dp).clip(androidx.compose.foundation.shape.RoundedCornerShape(SysalinTheme.radii.md)),
            )
        }
        // weight(1f) lets the text column take all the width the poster leaves.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(spacing.md)) {
            // A logo replaces the title text when one is given, and its content description still
            // carries the name.
            if (logoPainter != null) {
                Image(painter = logoPainter, contentDescription = meta.name, modifier = Modifier.height(96.dp))
            } else {
                Text(text = meta.name, style = MaterialTheme.typography.displaySmall, color = SysalinTheme.colors.textPrimary)
            }
            // Each entry may be null, and listOfNotNull drops the missing ones. An empty formatted
            // date falls back to releaseInfo. Only seasons above 0 are counted, so [0, 1, 2] gives
            // 2 and specials are left out; a count of 0 adds no entry. Genres are joined with " ·
            // ".
            val facts = listOfNotNull(
                meta.released?.let(::formatReleaseDate)?.ifEmpty { null } ?: meta.releaseInfo,
                seasonsOf(meta).count { it > 0 }.takeIf { it > 0 }?.let { khSeasonsLabel(it, KinoHubStreamLabels.uiLanguage()) },
                meta.runtime,
                meta.imdbRating?.let { stringResource(R.string.detail_imdb_rating, it) },
                meta.genres.takeIf { it.isNotEmpty() }?.joinToString(" · "),
            )
            // If every fact is missing, the line is left out instead of drawn empty.
            if (facts.isNotEmpty()) {
                Text(text = facts.joinToString("  •  "), color = SysalinTheme.colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
            }
            // A null or blank description skips both the preview and the overlay. The open flag is
            // remembered inside this block, so it exists only while the block is composed.
            meta.description?.takeIf { it.isNotBlank() }?.let { description ->
                var showFullDescription by remember { mutableStateOf(false) }
                SynopsisDescription(
                    description = description,
                    onShowFullDescription = { showFullDescription = true },
                    maxLines = 4,
                    textColor = SysalinTheme.colors.textSecondary,
                    textStyle = MaterialTheme.typography.bodyMedium,
                    wordBoundaryEllipsis = true,
                )
                // The overlay stays open while the flag is true, and dismissing it sets the flag
                // back to false.
                if (showFullDescription) SynopsisOverlay(title = meta.name, description = description, onDismiss = { showFullDescription = false })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(spacing.md), verticalAlignment = Alignment.CenterVertically) {
                val nextSeason = nextToWatch?.nextSeason
                val nextEpisode = nextToWatch?.nextEpisode
                // The next-episode label needs both numbers. Season 2 episode 5 fills
                // season_episode_format with 2 and 5, but season 2 with no episode falls back to
                // meta.name.
                val nextLabel = if (nextSeason != null && nextEpisode != null) {
                    stringResource(R.string.season_episode_format, nextSeason, nextEpisode)
                } else {
                    null
                }
                // When a next episode is known and nothing is playing, a press runs onPlayNext;
                // otherwise it runs onPlayButtonClick. No focusResetKey is passed, so it stays 0
                // and this button is never rebuilt by key.
                PlayButton(
                    text = nextLabel ?: meta.name,
                    onClick = if (nextToWatch != null && !isPlaybackActive) onPlayNext else onPlayButtonClick,
                    focusRequester = playButtonFocusRequester,
                )
                if (isShuffleButtonVisible) {
                    // A short press shuffles and a long press opens the shuffle settings.
                    Button(
                        onClick = onShuffleClick,
                        onLongClick = onShuffleSettingsClick,
                        modifier = Modifier.focusRequester(shuffleButtonFocusRequester).testTag(DetailTestTags.SHUFFLE),
                    ) {
                        // The label shows whether watched episodes are included in the shuffle.
                        Text(text = stringResource(if (shuffleSettings.includeWatched) R.string.random_episode_include_watched else R.string.random_episode_title))
                    }
                }
                // This button is always shown, and its check mark follows isWatched.
                HeroButton(DetailTestTags.WATCHED, stringResource(R.string.hero_mark_watched), onWatchedButtonClick, checked = isWatched)
                // The when is an expression over the enum, so it must cover every
                // LibrarySourceMode. A new mode will not compile until it gets a label here.
                val libraryLabel = stringResource(
                    when (librarySourceMode) {
                        LibrarySourceMode.LOCAL -> R.string.nav_library
                        LibrarySourceMode.TRAKT -> R.string.detail_library_trakt
                        LibrarySourceMode.MDBLIST -> R.string.detail_library_mdblist
                        LibrarySourceMode.SIMKL -> R.string.detail_library_simkl
                    }
                )
                HeroButton(DetailTestTags.LIBRARY, libraryLabel, onLibraryButtonClick, checked = isInLibrary)
                // This button is shown only when isFavorite is true, so it is always drawn with
                // the check mark.
                if (isFavorite) HeroButton(DetailTestTags.FAVORITE, stringResource(R.string.detail_favorite), onFavoriteButtonClick, checked = true)
                if (showEpisodeFileButton) HeroButton(DetailTestTags.EPISODE_FILE, stringResource(R.string.detail_files), onEpisodeFileButtonClick)
                // More is always present in the row.
                HeroButton(DetailTestTags.MORE, stringResource(R.string.detail_more), onMoreClick)
                // Last, as the trailers come after the page's other parts have loaded.
                if (meta.trailers.isNotEmpty() || isTrailerPlaying) {
                    // The button stays while a trailer plays even if meta.trailers is empty.
                    HeroButton(DetailTestTags.TRAILER, stringResource(R.string.detail_trailer), onTrailerButtonClick)
                }
            }
            // The hint appears only while the play button has focus and a trailer is playing.
            // Losing either condition hides it with AnimatedVisibility's default animation.
            AnimatedVisibility(visible = isPlayButtonFocused && isTrailerPlaying, content = pressBackTrailerLambda)
        }
    }
}

/**
 * One hero action. When checked, it shows a check icon and a 6 dp gap before the label; unchecked,
 * it shows only the label with no padding.
 */
@Composable
private fun HeroButton(tag: String, label: String, onClick: () -> Unit, checked: Boolean = false) {
    Button(onClick = onClick, modifier = Modifier.testTag(tag)) {
        if (checked) Icon(imageVector = Icons.Default.Check, contentDescription = null)
        Text(text = label, modifier = Modifier.padding(start = if (checked) 6.dp else 0.dp))
    }
}

/** Test tags of the page's controls. */
object DetailTestTags {
    /**
     * Each constant is the exact string that testTag sets, so renaming one changes what a lookup
     * by that tag finds.
     */
    const val PLAY = "detail_play"
    const val TRAILER = "detail_trailer"
    const val SHUFFLE = "detail_shuffle"
    const val WATCHED = "detail_watched"
    const val LIBRARY = "detail_library"
    const val FAVORITE = "detail_favorite"
    const val EPISODE_FILE = "detail_episode_file"
    const val MORE = "detail_more"
    const val RESUME = "detail_resume"
    const val EPISODE_OPTIONS_PLAY = "detail_episode_options_play"
    const val EPISODE_OPTIONS_WATCHED = "detail_episode_options_watched"
    /**
     * The tag is built from the name as given, so "Lead" gives "detail_cast_Lead", and two members
     * with the same name get the same tag.
     */
    fun castMember(name: String) = "detail_cast_$name"
    fun peopleTab(tab: String) = "detail_people_$tab"
    fun episode(id: String) = "detail_episode_$id"
    /**
     * Ids and numbers are inserted unchanged, so season(0) gives "detail_season_0".
     */
    fun season(season: Int) = "detail_season_$season"
}
