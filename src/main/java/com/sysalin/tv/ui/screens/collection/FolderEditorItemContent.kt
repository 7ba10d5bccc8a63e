/*
 * Renders one card of the folder editor's source list. Content casts the source at the given index
 * to an addon, TMDB or Trakt source and, for addon sources, resolves the live catalog and cached
 * catalog info from uiState. From these it derives availability, labels and whether the genre
 * dropdown opens, then passes everything to FolderEditorSourceCardContent inside a Surface. items
 * and sourceKeys must be index-aligned, as both are read at the same index.
 */
package com.sysalin.tv.ui.screens.collection

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Border
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.AddonCatalogCollectionSource
import com.sysalin.tv.domain.model.CollectionFolder
import com.sysalin.tv.domain.model.CollectionSource
import com.sysalin.tv.domain.model.TmdbCollectionSource
import com.sysalin.tv.domain.model.TraktCollectionSource
import com.sysalin.tv.domain.model.catalogTypesMatch
import com.sysalin.tv.domain.model.collectionCatalogKey
import com.sysalin.tv.ui.theme.SysalinTheme
import java.util.Locale

internal class FolderEditorItemContent(
    private val items: List<CollectionSource>,
    private val sourceKeys: List<String>,
    private val catalogFocusRequesters: MutableMap<String, FocusRequester>,
    private val uiState: CollectionEditorUiState,
    private val viewModel: CollectionEditorViewModel,
    private val folder: CollectionFolder,
    private val pendingFocusIndex: MutableState<Int?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val source = items[index]
        val addonSource = source as? AddonCatalogCollectionSource
        val tmdbSource = source as? TmdbCollectionSource
        val traktSource = source as? TraktCollectionSource
        // Null for TMDB or Trakt sources, or when no available catalog matches on addon id,
        // catalog id and a type accepted by catalogTypesMatch.
        val catalog = addonSource?.let { selected ->
            uiState.availableCatalogs.firstOrNull {
                it.addonId == selected.addonId &&
                    catalogTypesMatch(it.type, selected.type) &&
                    it.catalogId == selected.catalogId
            }
        }
        // Falls back to the key built from the catalog id before its first comma.
        val unresolved = addonSource?.let {
            // If the catalog id has no comma, substringBefore returns it unchanged, so the second
            // lookup repeats the first; for "top,extra" it retries with "top".
            uiState.addonCatalogInfoByKey[collectionCatalogKey(it.addonId, it.type, it.catalogId)]
                ?: uiState.addonCatalogInfoByKey[
                    collectionCatalogKey(
                        it.addonId,
                        it.type,
                        it.catalogId.substringBefore(","),
                    )
                ]
        }
        // Only addon sources can be flagged, and only when both the live catalog and the cached
        // info are missing, so TMDB and Trakt sources never are.
        val isUnavailableCatalog = addonSource != null && catalog == null && unresolved == null
        val sourceFocusKey = sourceKeys[index]
        // getOrPut creates the requester once per source key and keeps it in the caller's map for
        // later compositions of the same row.
        val openDropdownFocusRequester = catalogFocusRequesters.getOrPut(sourceFocusKey) {
            FocusRequester()
        }
        // A chosen genre always wins; otherwise the select prompt shows only when the resolved
        // catalog requires a genre, and other sources get the all-genres text.
        val genreText = addonSource?.genre ?: if (catalog?.genreRequired == true) {
            stringResource(R.string.collections_editor_select_genre)
        } else {
            stringResource(R.string.collections_editor_all_genres)
        }
        // Locale.ROOT keeps matching independent of device locale; "tv" and "series" share one
        // label, other types keep their original casing, non-addon sources get "".
        val catalogTypeLabel = addonSource?.type?.lowercase(Locale.ROOT)?.let { typeName ->
            when (typeName) {
                "movie" -> stringResource(R.string.type_movie)
                "series", "tv" -> stringResource(R.string.type_series)
                else -> addonSource.type
            }
        } ?: ""

        // A null or empty genreOptions list keeps the dropdown closed, as does an unresolved
        // catalog.
        val canOpenCatalogDropdown = addonSource != null &&
            catalog != null &&
            catalog.genreOptions?.isNotEmpty() == true

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(SysalinTheme.radii.md),
            colors = SurfaceDefaults.colors(containerColor = SysalinTheme.colors.backgroundCard),
            border = if (isUnavailableCatalog) {
                Border(
                    border = BorderStroke(
                        SysalinTheme.spacing.hairline,
                        SysalinTheme.colors.error.copy(alpha = 0.5f),
                    ),
                    shape = RoundedCornerShape(SysalinTheme.radii.md),
                )
            } else {
                Border.None
            },
        ) {
            FolderEditorSourceCardContent(
                catalog = catalog,
                tmdbSource = tmdbSource,
                traktSource = traktSource,
                unresolved = unresolved,
                addonSource = addonSource,
                isUnavailableCatalog = isUnavailableCatalog,
                uiState = uiState,
                catalogTypeLabel = catalogTypeLabel,
                canOpenCatalogDropdown = canOpenCatalogDropdown,
                genreText = genreText,
                viewModel = viewModel,
                index = index,
                openDropdownFocusRequester = openDropdownFocusRequester,
                folder = folder,
                pendingFocusIndex = pendingFocusIndex,
            )
        }
    }
}
