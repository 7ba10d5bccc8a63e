/*
 * Small composables and click actions used by the collection folder editor: choice chips and
 * search-hit cards for building TMDB sources, a genre option card and the body of a source row.
 * The source row calls CollectionEditorViewModel directly, using the row's position in
 * folder.sources. Its buttons step through the source's genres, move the source up or down, and
 * remove it. The action classes are function objects that capture their arguments, so a button can
 * take one directly as its onClick.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.data.remote.api.TmdbCollectionSearchResult
import com.sysalin.tv.domain.model.AddonCatalogCollectionSource
import com.sysalin.tv.domain.model.CollectionFolder
import com.sysalin.tv.domain.model.TmdbCollectionSource
import com.sysalin.tv.domain.model.TraktCollectionSource
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The when must cover every TmdbBuilderMode, so adding a mode needs a label here.
 */
@Composable
internal fun tmdbModeLabel(mode: TmdbBuilderMode): String = when (mode) {
    TmdbBuilderMode.COLLECTION -> stringResource(R.string.collections_editor_tmdb_collection)
}

/** A choice chip of the TMDB source builder. */
@Composable
internal fun TmdbChoiceButton(label: String, isSelected: Boolean, onClick: () -> Unit) {
    // A selected chip gets a translucent secondary tint and the others get the card colour. The
    // text colour is the same in both cases.
    Button(
        onClick = onClick,
        colors = ButtonDefaults.colors(
            containerColor = if (isSelected) SysalinTheme.colors.secondary.copy(alpha = 0.3f) else SysalinTheme.colors.backgroundCard,
            contentColor = SysalinTheme.colors.textPrimary,
        ),
    ) { Text(label) }
}

/** A TMDB search hit the user can add as a source. */
@Composable
internal fun TmdbPickerCard(title: String, subtitle: String, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column {
            Text(text = title, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(text = subtitle, color = SysalinTheme.colors.textSecondary, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Binds one option to the select callback, so each chip gets its own no-argument onClick.
 */
internal class TmdbQuickChipsSelectAction(
    private val onSelect: (String) -> Unit,
    private val option: String,
) : () -> Unit {
    override fun invoke() = onSelect(option)
}

/**
 * Binds one search hit and its fallback title to the add callback.
 */
internal class TmdbSourceAddAction(
    private val onAddSource: (TmdbCollectionSearchResult) -> Unit,
    private val title: String,
    private val result: TmdbCollectionSearchResult,
    private val uiState: CollectionEditorUiState,
) : () -> Unit {
    /** The fallback title is kept as the source's name when the hit has none. */
    override fun invoke() = onAddSource(if (result.name == null) result.copy(name = title) else result)
}

/** One genre in the genre picker. */
@Composable
internal fun GenrePickerOptionCard(genre: String, isSelected: Boolean, onSelect: () -> Unit, modifier: Modifier = Modifier) {
    // The selected genre uses the focus background colour, so it reads as chosen even when it does
    // not have focus.
    Button(
        onClick = onSelect,
        modifier = modifier.fillMaxWidth(),
        colors = ButtonDefaults.colors(
            containerColor = if (isSelected) SysalinTheme.colors.focusBackground else SysalinTheme.colors.backgroundCard,
            contentColor = SysalinTheme.colors.textPrimary,
        ),
    ) { Text(genre) }
}

/** The inside of one source row of the folder editor: what it is, its genre, move and remove. */
@Composable
internal fun FolderEditorSourceCardContent(
    catalog: EditorCatalog?,
    tmdbSource: TmdbCollectionSource?,
    traktSource: TraktCollectionSource?,
    unresolved: EditorCatalog?,
    addonSource: AddonCatalogCollectionSource?,
    isUnavailableCatalog: Boolean,
    uiState: CollectionEditorUiState,
    catalogTypeLabel: String,
    canOpenCatalogDropdown: Boolean,
    genreText: String,
    viewModel: CollectionEditorViewModel,
    index: Int,
    openDropdownFocusRequester: FocusRequester,
    folder: CollectionFolder,
    pendingFocusIndex: MutableState<Int?>,
) {
    // The weighted text column takes the width left over after the fixed-size buttons on the
    // right.
    Row(
        modifier = Modifier.fillMaxWidth().padding(SysalinTheme.spacing.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // The title is chosen in this order: a TMDB source, then a Trakt source, then the
            // resolved or unresolved catalog as "addon · catalog", and last the raw catalogId. For
            // example, a Trakt source with no name shows its listSlug.
            val title = when {
                tmdbSource != null -> tmdbSource.name ?: stringResource(R.string.collections_editor_tmdb_collection_fallback, tmdbSource.collectionId)
                traktSource != null -> traktSource.name ?: traktSource.listSlug
                else -> (catalog ?: unresolved)?.let { "${it.addonName} · ${it.catalogName}" } ?: addonSource?.catalogId.orEmpty()
            }
            // A catalog that is no longer available is drawn in the error colour.
            Text(
                text = title,
                color = if (isUnavailableCatalog) SysalinTheme.colors.error else SysalinTheme.colors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Only addon catalog sources have the line with the type and the genre.
            if (addonSource != null) {
                Text(text = "$catalogTypeLabel · $genreText", color = SysalinTheme.colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The genre button needs a resolved catalog so it can read the catalog's options.
        if (canOpenCatalogDropdown && catalog != null) {
            val options = catalog.genreOptions.orEmpty()
            // Trace with options [A, B]: no genre (indexOf gives -1) moves to A, and A moves to B.
            // From B, an optional genre becomes null, while a required genre wraps round to A.
            Button(
                onClick = {
                    // Steps through the genres; past the last one the source takes all genres again.
                    val next = options.getOrNull(options.indexOf(addonSource?.genre) + 1)
                    viewModel.setSourceGenre(index, if (next == null && !catalog.genreRequired) null else next ?: options.first())
                },
                modifier = Modifier.focusRequester(openDropdownFocusRequester),
            ) { Text(genreText) }
        }
        // Move up is disabled on the first row and move down on the last, so these buttons never
        // ask for a target outside the list.
        val up = FolderEditorMoveUpButtonContent(index)
        Button(onClick = { viewModel.moveSourceUp(index) }, enabled = index > 0) { with(up) { Content() } }
        val down = FolderEditorMoveDownButtonContent(index, folder)
        Button(onClick = { viewModel.moveSourceDown(index) }, enabled = index < folder.sources.size - 1) { with(down) { Content() } }
        // Removal is done by an action object built from the row index, the view model and
        // pendingFocusIndex.
        Button(onClick = FolderEditorRemoveSourceAction(index, viewModel, pendingFocusIndex)) {
            Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.cd_remove))
        }
    }
}
