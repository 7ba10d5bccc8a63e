/*
 * Shows two TV screens. The first lists the Home rows from CatalogOrderViewModel, where each row
 * can be switched on or off and addon rows can be moved. The second wraps the addon manager for
 * first-run setup, with "show QR" and "continue for now" buttons above it. Both screens only read
 * flows and call view model methods; the ordering and storage rules are kept in the view models.
 */
package com.sysalin.tv.ui.screens.addon

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.ui.theme.SysalinTheme

/** The Home rows: each one on or off, addon catalogs moved with their addon. */
@Composable
fun CatalogOrderScreen(viewModel: CatalogOrderViewModel = hiltViewModel()) {
    // Collected with the lifecycle, so collection stops while the screen is not visible.
    val items by viewModel.items.collectAsStateWithLifecycle()
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(SysalinTheme.colors.background),
        contentPadding = PaddingValues(SysalinTheme.spacing.xl),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)
    ) {
        // A local copy lets the null check below smart-cast the delegated value.
        val list = items
        when {
            // Null means the lists are still loading; an empty list means there are no rows at
            // all.
            list == null -> item(content = ComposableSingletonsCatalogOrderScreen.loadingItem)
            list.isEmpty() -> item(content = ComposableSingletonsCatalogOrderScreen.emptyCatalogsText)
            else -> items(list, key = { it.key }) { item ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)
                ) {
                    // The weighted column takes the remaining width, so the buttons stay at the
                    // right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = item.title,
                            color = if (item.enabled) SysalinTheme.colors.textPrimary else SysalinTheme.colors.textTertiary,
                            style = MaterialTheme.typography.titleSmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // Only addon rows have an addon name; collection rows show the title
                        // alone.
                        item.addonName?.let { Text(text = it, color = SysalinTheme.colors.textSecondary, style = MaterialTheme.typography.bodySmall) }
                    }
                    // The TV Button takes focus and clicks. The Switch only shows the value, so
                    // its onCheckedChange is null.
                    Button(onClick = { viewModel.setEnabled(item.key, !item.enabled) }) {
                        Switch(checked = item.enabled, onCheckedChange = null)
                    }
                    // Collections have no addon url, so only addon catalog rows get move buttons.
                    // The view model's move checks the neighbour again.
                    if (item.addonBaseUrl != null) {
                        Button(onClick = { viewModel.moveUp(item.key) }, content = ComposableSingletonsCatalogOrderScreen.moveUpIcon)
                        Button(onClick = { viewModel.moveDown(item.key) }, content = ComposableSingletonsCatalogOrderScreen.moveDownIcon)
                    }
                }
            }
        }
    }
}

/**
 * First run without addons: the addon manager in its essential form, with "show QR" (manage
 * from the phone) and "continue for now", which skips the setup.
 */
@Composable
fun EssentialAddonSetupScreen(
    onContinue: () -> Unit,
    onNavigateToCatalogOrder: () -> Unit,
    onNavigateToCollections: () -> Unit,
    viewModel: AddonManagerViewModel = hiltViewModel(),
) {
    Column(modifier = Modifier.fillMaxSize().background(SysalinTheme.colors.background)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = SysalinTheme.spacing.xl, vertical = SysalinTheme.spacing.sm),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm, Alignment.End)
        ) {
            // Starts the phone server on the same view model that AddonManagerScreen below is
            // given, so the QR state started here is in that screen's state.
            Button(onClick = viewModel::startQrMode, content = ComposableSingletonsEssentialAddonSetupScreen.showQrContent)
            Button(
                onClick = {
                    viewModel.skipAddonSetup()
                    onContinue()
                },
                content = ComposableSingletonsEssentialAddonSetupScreen.continueForNowText
            )
        }
        // isEssential = true asks for the shorter essential form of the manager, with the same
        // view model instance.
        AddonManagerScreen(
            onNavigateToCatalogOrder = onNavigateToCatalogOrder,
            onNavigateToCollections = onNavigateToCollections,
            isEssential = true,
            viewModel = viewModel,
        )
    }
}
