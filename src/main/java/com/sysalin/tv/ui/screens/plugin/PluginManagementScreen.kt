/*
 * Draws the TV screen that manages scraper repositories and their scrapers, from PluginViewModel's
 * state and events. PluginScreen reads uiState once and feeds that snapshot to a lazy list. The
 * list holds a title, the entry row or a read-only notice, then the repository and scraper items.
 * RepositoryCard and ScraperCard only render the values they get and report clicks through
 * callbacks. A scraper named by riskyScraperId opens RiskyEnableDialog, and QR mode lays
 * PluginQrOverlay over the list until stopQrMode. The dialog and the overlay move focus one frame
 * after they appear, and leaving QR mode returns focus to the button that started it.
 */
package com.sysalin.tv.ui.screens.plugin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import com.sysalin.tv.ui.screens.addon.ComposableSingletonsEssentialAddonSetupScreen
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.LocalScraperResult
import com.sysalin.tv.domain.model.PluginRepository
import com.sysalin.tv.domain.model.ScraperInfo
import com.sysalin.tv.ui.theme.SysalinTheme

/** The plugin screen: add a scraper repository by url, then manage its scrapers. */
@Composable
fun PluginScreen(viewModel: PluginViewModel = hiltViewModel()) {
    // Read once per composition: the list's item count and its item content see the same lists.
    val state = viewModel.uiState.collectAsStateWithLifecycle().value
    // Keyed on the view model, so its dispose step runs when the screen leaves composition or a
    // different view model is passed in.
    DisposableEffect(viewModel) { QrModeDisposer(viewModel) }
    val isQrModeActive by viewModel.isQrModeActive.collectAsStateWithLifecycle()
    val manageFromPhoneFocusRequester = remember { FocusRequester() }
    // Only the Manage from phone button sets this flag, so focus returns only when that button
    // opened QR mode.
    val restoreManageFromPhoneFocus = remember { mutableStateOf(false) }
    // Closing the phone page's overlay hands focus back to the button that opened it.
    LaunchedEffect(isQrModeActive) {
        // withFrameNanos waits one frame so the button is back in the layout once the overlay is
        // gone. runCatching covers a requester that is not attached, where requestFocus throws.
        withFrameNanos { }
        if (!isQrModeActive && restoreManageFromPhoneFocus.value) runCatching { manageFromPhoneFocusRequester.requestFocus() }
    }

    // Built from the same state snapshot as the item counts below, so each index stays within its
    // list.
    val repositoryContent = RepositoryItemContent(state.repositories, state, viewModel)
    val scraperContent = ScraperItemContent(state.scrapers, viewModel, state)
    Box(modifier = Modifier.fillMaxSize()) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(SysalinTheme.colors.background),
        contentPadding = PaddingValues(SysalinTheme.spacing.xl),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)
    ) {
        item {
            Text(
                text = stringResource(R.string.plugin_title),
                color = SysalinTheme.colors.textPrimary,
                style = MaterialTheme.typography.headlineMedium
            )
        }
        // Read-only mode replaces the whole entry row, error text included, with a notice.
        if (viewModel.isReadOnly) {
            item {
                androidx.compose.material3.Card(
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsPluginScreen.readOnlyNoticeText
                )
            }
        } else {
            item {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    OutlinedTextField(
                        value = state.repositoryUrl,
                        onValueChange = { viewModel.onEvent(PluginUiEvent.RepositoryUrlChanged(it)) },
                        singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                    // Add is disabled while state.isLoading is true.
                    Button(
                        onClick = { viewModel.onEvent(PluginUiEvent.AddRepository) },
                        enabled = !state.isLoading
                    ) { Text(stringResource(R.string.plugin_add)) }
                    // The flag is set before QR mode starts, so the effect above already sees it
                    // when the overlay closes.
                    Button(
                        onClick = {
                            restoreManageFromPhoneFocus.value = true
                            viewModel.startQrMode()
                        },
                        modifier = Modifier.focusRequester(manageFromPhoneFocusRequester),
                        content = ComposableSingletonsEssentialAddonSetupScreen.showQrContent
                    )
                }
                // Errors appear only in editable mode, below the entry row.
                state.error?.let { Text(text = it, color = SysalinTheme.colors.error) }
            }
        }
        // Scrapers are listed only when at least one repository exists; otherwise only the empty
        // message appears.
        if (state.repositories.isEmpty()) {
            item(content = ComposableSingletonsPluginScreen.noRepositoriesMessage)
        } else {
            // Lazy list keys must be unique across the whole list, repositories and scrapers
            // alike. A scraper with pluginId demo and id search gets the key demo/search.
            items(
                count = state.repositories.size,
                key = RepositoryItemKey({ it?.url.orEmpty() }, state.repositories),
                contentType = { RepositoryItemsDefaultKey()(it) }
            ) { index -> repositoryContent.invoke(this, index) }
            items(
                count = state.scrapers.size,
                key = ScraperItemKey({ it?.let { scraper -> "${scraper.pluginId}/${scraper.id}" }.orEmpty() }, state.scrapers),
                contentType = ScraperItemContentType({ "scraper" }, state.scrapers)
            ) { index -> scraperContent.invoke(this, index) }
        }
    }
    // The dialog follows state. It shows while riskyScraperId matches a listed scraper, using the
    // first one with that id, and goes once the id matches none.
    state.scrapers.firstOrNull { it.id == state.riskyScraperId }?.let { scraper ->
        RiskyEnableDialog(name = scraper.name, onAnswer = viewModel::answerRiskyEnable)
    }
    // Drawn after the list inside the Box, so the overlay covers it.
    if (isQrModeActive) {
        PluginQrOverlay(state = state, onClose = viewModel::stopQrMode, onConfirm = viewModel::confirmPendingChange, onReject = viewModel::rejectPendingChange)
    }
    }
}

/**
 * Asks before a scraper not made for TVs is switched on: "Enable anyway" or Cancel (focused first;
 * Back cancels too). A dialog window, so focus stays on the switch underneath.
 */
@Composable
private fun RiskyEnableDialog(name: String, onAnswer: (Boolean) -> Unit) = Dialog(onDismissRequest = { onAnswer(false) }) {
    val cancelFocusRequester = remember { FocusRequester() }
    // Cancel takes focus one frame after the dialog opens, making it the default answer.
    // Dismissing by Back or from outside also answers false.
    LaunchedEffect(Unit) {
        withFrameNanos { }
        runCatching { cancelFocusRequester.requestFocus() }
    }
    Column(
        modifier = Modifier
            .background(SysalinTheme.colors.backgroundElevated, RoundedCornerShape(SysalinTheme.radii.md))
            .padding(SysalinTheme.spacing.xl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.lg)
    ) {
        Text(text = name, color = SysalinTheme.colors.textPrimary, style = MaterialTheme.typography.titleLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            Surface(
                onClick = { onAnswer(true) },
                colors = ClickableSurfaceDefaults.colors(containerColor = SysalinTheme.colors.secondary),
                content = ComposableSingletonsPluginScreen.riskyEnableConfirmLabel
            )
            Surface(
                onClick = { onAnswer(false) },
                modifier = Modifier.focusRequester(cancelFocusRequester),
                content = ComposableSingletonsPluginScreen.riskyEnableCancelLabel
            )
        }
    }
}

/** "Manage from phone": the page's QR code and address, and the phone's proposed change to confirm or reject. */
@Composable
private fun PluginQrOverlay(
    state: PluginUiState,
    onClose: () -> Unit,
    onConfirm: () -> Unit,
    onReject: () -> Unit,
) {
    // An 85% black backdrop fills the screen, so the list underneath stays faintly visible.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .padding(SysalinTheme.spacing.xl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.lg, Alignment.CenterVertically)
    ) {
        // The QR image and the address appear only when the state holds them.
        state.qrCodeBitmap?.let {
            Image(bitmap = it.asImageBitmap(), contentDescription = null, modifier = Modifier.size(240.dp))
        }
        state.serverUrl?.let {
            Text(text = it, color = SysalinTheme.colors.textPrimary, style = MaterialTheme.typography.titleLarge)
        }
        val pending = state.pendingChange
        val closeFocusRequester = remember { FocusRequester() }
        val confirmFocusRequester = remember { FocusRequester() }
        // A waiting change takes focus on its confirm button; otherwise focus rests on Close.
        LaunchedEffect(pending == null) {
            withFrameNanos { }
            runCatching { (if (pending == null) closeFocusRequester else confirmFocusRequester).requestFocus() }
        }
        if (pending != null) {
            // Each added url gets its own line prefixed with +, and each removed url its own line
            // prefixed with -.
            pending.addedUrls.forEach { Text(text = "+ $it", color = SysalinTheme.colors.textSecondary) }
            pending.removedUrls.forEach { Text(text = "- $it", color = SysalinTheme.colors.textSecondary) }
            Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                Surface(
                    onClick = onConfirm,
                    modifier = Modifier.focusRequester(confirmFocusRequester),
                    colors = ClickableSurfaceDefaults.colors(containerColor = SysalinTheme.colors.secondary),
                    content = ComposableSingletonsPluginScreen.confirmConfirmText
                )
                Surface(onClick = onReject, content = ComposableSingletonsPluginScreen.confirmRejectLabel)
            }
        }
        // Close is shown in both states, so QR mode can be left with or without a pending change.
        Surface(
            onClick = onClose,
            modifier = Modifier.focusRequester(closeFocusRequester),
            content = ComposableSingletonsPluginScreen.qrCloseLabel
        )
    }
}

/**
 * Shows one scraper: its name and version, then in editable mode a toggle and a test button,
 * followed by any test results and diagnostics. The Switch has no handler of its own; the wrapping
 * Button asks onToggle for the opposite of scraper.enabled. The test button is disabled while
 * isTesting. Its label joins the supported types with " / ", as in movie / tv, and falls back to
 * the scraper id when that text is blank. Null results or diagnostics add nothing.
 */
@Composable
fun ScraperCard(
    scraper: ScraperInfo,
    onToggle: (Boolean) -> Unit,
    onTest: () -> Unit,
    isTesting: Boolean,
    results: List<LocalScraperResult>?,
    diagnostics: List<String>?,
    isReadOnly: Boolean,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SysalinTheme.colors.backgroundElevated, RoundedCornerShape(SysalinTheme.radii.md))
            .padding(SysalinTheme.spacing.md),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            Text(
                text = "${scraper.name} ${scraper.version}",
                color = SysalinTheme.colors.textPrimary,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (!isReadOnly) {
                Button(onClick = { onToggle(!scraper.enabled) }) { Switch(checked = scraper.enabled, onCheckedChange = null) }
                Button(onClick = onTest, enabled = !isTesting) {
                    Text(text = scraper.supportedTypes.joinToString(" / ").ifBlank { scraper.id })
                }
            }
        }
        results?.forEach { result ->
            Text(text = result.title, color = SysalinTheme.colors.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        diagnostics?.forEach { line ->
            Text(text = line, color = SysalinTheme.colors.textTertiary, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Centred secondary text across the full width, for lists with nothing to show.
 */
@Composable
fun EmptyState(text: String, modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxWidth().padding(SysalinTheme.spacing.xl), contentAlignment = Alignment.Center) {
        Text(text = text, color = SysalinTheme.colors.textSecondary, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Shows one repository: its name, or its url when the name is blank, an optional description of up
 * to two lines, and its scrapers' names joined by commas. In editable mode the switch shows
 * allEnabled, true only for a non-empty list where every scraper is enabled, and a click asks for
 * the opposite. With 3 scrapers of which 2 are enabled it calls onToggleAll(true), as it also does
 * with no scrapers. Refresh is disabled while isLoading, and Remove is always enabled.
 */
@Composable
fun RepositoryCard(
    repo: PluginRepository,
    scrapers: List<ScraperInfo>,
    onRefresh: () -> Unit,
    onRemove: () -> Unit,
    onToggleAll: (Boolean) -> Unit,
    isLoading: Boolean,
    isReadOnly: Boolean,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SysalinTheme.colors.backgroundCard, RoundedCornerShape(SysalinTheme.radii.md))
            .padding(SysalinTheme.spacing.lg),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = repo.name.ifBlank { repo.url },
                    color = SysalinTheme.colors.textPrimary,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                if (repo.description.isNotBlank()) {
                    Text(text = repo.description, color = SysalinTheme.colors.textSecondary, maxLines = 2)
                }
            }
            if (!isReadOnly) {
                val allEnabled = scrapers.isNotEmpty() && scrapers.all { it.enabled }
                Button(onClick = { onToggleAll(!allEnabled) }) { Switch(checked = allEnabled, onCheckedChange = null) }
                Button(
                    onClick = onRefresh,
                    enabled = !isLoading,
                    content = ComposableSingletonsPluginScreen.refreshIcon
                )
                Button(onClick = onRemove, content = ComposableSingletonsPluginScreen.removeIcon)
            }
        }
        Text(
            text = scrapers.joinToString { it.name },
            color = SysalinTheme.colors.textTertiary,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}
