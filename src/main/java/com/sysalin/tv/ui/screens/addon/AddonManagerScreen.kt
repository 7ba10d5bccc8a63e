/*
 * Builds the addon manager as a LazyColumn over AddonManagerViewModel's uiState. It holds an
 * install bar, the action buttons, the installed list, a dialog for phone management and a
 * centered box that confirms removal. Much of the local state is focus bookkeeping.
 * pendingFocusRestore records which navigation button was used, so a lifecycle observer can
 * refocus it on return. restoreManageFromPhoneFocus and an effect keyed on QR mode and the pending
 * change steer focus after the phone flow. addonUrlPendingDeletion is shared with the list items,
 * and removeAddon runs only from the confirm box's Remove button.
 */
package com.sysalin.tv.ui.screens.addon

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Sort
import androidx.tv.material3.Button
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.ui.theme.SysalinTheme
import kotlinx.coroutines.launch

/**
 * The addon manager: install by manifest url, the installed list (move, on/off, remove), links to
 * catalog order and collections, and "manage from phone" with the confirm step for the phone's
 * change. [isEssential] is the first-run setup, where addons cannot be removed.
 */
@Composable
fun AddonManagerScreen(
    onNavigateToCatalogOrder: () -> Unit,
    onNavigateToCollections: () -> Unit,
    isEssential: Boolean = false,
    viewModel: AddonManagerViewModel = hiltViewModel(),
) {
    // The State object is kept alongside the delegated value because the helpers below take the
    // State itself and can read the latest value when they run.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state by uiState
    // This scope is tied to the composition. It runs the focus-restore coroutines and is handed to
    // the list items.
    val addonListScope = rememberCoroutineScope()
    // Saveable: it outlives the screen's leaving composition for catalog order or collections.
    val pendingFocusRestore = rememberSaveable { mutableStateOf<AddonManagerFocusTarget?>(null) }
    // These use plain remember, so they reset when the screen leaves composition, unlike
    // pendingFocusRestore.
    val restoreManageFromPhoneFocus = remember { mutableStateOf(false) }
    val isEditing = remember { mutableStateOf(false) }
    // A non-null URL opens the removal confirmation drawn at the bottom of the Box.
    val addonUrlPendingDeletion = remember { mutableStateOf<String?>(null) }
    val surfaceFocusRequester = remember { FocusRequester() }
    val manageFromPhoneFocusRequester = remember { FocusRequester() }
    val catalogOrderFocusRequester = remember { FocusRequester() }
    val collectionsFocusRequester = remember { FocusRequester() }
    val firstAddonToggleFocusRequester = remember { FocusRequester() }
    // Keyed on viewModel, so the same callback instance is reused across recompositions.
    val onInstallUrlChange = remember(viewModel) { AddonManagerInstallUrlChange(viewModel) }

    // The returned object is disposed when the screen leaves composition or the view model
    // changes.
    DisposableEffect(viewModel) { StopQrModeOnDispose(viewModel) }

    // Back from catalog order or collections: focus returns to the button that opened them.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME acts. A null target, as on the first resume after the screen opens,
        // restores nothing.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                val requester = when (pendingFocusRestore.value) {
                    AddonManagerFocusTarget.CatalogOrder -> catalogOrderFocusRequester
                    AddonManagerFocusTarget.Collections -> collectionsFocusRequester
                    null -> null
                }
                // It is launched in a coroutine because the observer callback cannot suspend. The
                // state holder goes along with the requester.
                if (requester != null) addonListScope.launch { addonManagerFocusRestore(requester, pendingFocusRestore) }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // As the effect's result, this is disposed when the lifecycle owner changes or the screen
        // leaves composition.
        AddonManagerLifecycleDisposable(lifecycleOwner, observer)
    }

    // Runs once, on first composition, with the saved focus target available to it.
    LaunchedEffect(Unit) { requestInputBarFocus(pendingFocusRestore, surfaceFocusRequester) }
    // Reruns whenever the QR overlay opens or closes, and whenever a phone change arrives or is
    // answered.
    LaunchedEffect(state.isQrModeActive, state.pendingChange == null) {
        requestManageFromPhoneFocus(
            pendingFocusRestore,
            restoreManageFromPhoneFocus,
            uiState,
            isEditing,
            addonUrlPendingDeletion,
            manageFromPhoneFocusRequester
        )
    }

    val addons = state.installedAddons
    // Rebuilt on each recomposition from the current addon list.
    val itemContent = AddonItemContent(
        addons,
        viewModel,
        addonListScope,
        isEssential,
        firstAddonToggleFocusRequester,
        uiState,
        addonUrlPendingDeletion
    )

    Box(modifier = Modifier.fillMaxSize().background(SysalinTheme.colors.background)) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(SysalinTheme.spacing.xl),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)
        ) {
            item {
                Text(
                    text = stringResource(R.string.addon_title),
                    color = SysalinTheme.colors.textPrimary,
                    style = MaterialTheme.typography.headlineMedium
                )
            }
            // The read-only notice and the install bar are mutually exclusive.
            if (viewModel.isReadOnly) item(content = ComposableSingletonsAddonManagerScreen.readOnlyNoticeCard)
            if (!viewModel.isReadOnly) {
                item {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        OutlinedTextField(
                            value = state.installUrl,
                            onValueChange = onInstallUrlChange,
                            singleLine = true,
                            modifier = Modifier
                                .weight(1f)
                                .focusRequester(surfaceFocusRequester)
                        )
                        // Disabled while an install runs, with the label switched to the
                        // installing text.
                        Button(onClick = viewModel::installAddon, enabled = !state.isInstalling) {
                            Text(
                                text = stringResource(
                                    if (state.isInstalling) R.string.addon_installing else R.string.addon_install
                                )
                            )
                        }
                    }
                    // The error shows under the install row, inside the same list item.
                    state.error?.let { Text(text = it, color = SysalinTheme.colors.error) }
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                    if (!viewModel.isReadOnly) {
                        // The flag is set before startQrMode, so the refocus effect knows that
                        // focus started on this button.
                        Button(
                            onClick = {
                                restoreManageFromPhoneFocus.value = true
                                viewModel.startQrMode()
                            },
                            modifier = Modifier.focusRequester(manageFromPhoneFocusRequester),
                            content = ComposableSingletonsEssentialAddonSetupScreen.showQrContent
                        )
                    }
                    // The target is recorded before navigating, so it survives the screen leaving
                    // composition and the ON_RESUME observer can use it.
                    Button(
                        onClick = {
                            pendingFocusRestore.value = AddonManagerFocusTarget.CatalogOrder
                            onNavigateToCatalogOrder()
                        },
                        modifier = Modifier.focusRequester(catalogOrderFocusRequester)
                    ) { Icon(imageVector = Icons.Default.Sort, contentDescription = null) }
                    Button(
                        onClick = {
                            pendingFocusRestore.value = AddonManagerFocusTarget.Collections
                            onNavigateToCollections()
                        },
                        modifier = Modifier.focusRequester(collectionsFocusRequester)
                    ) { Icon(imageVector = Icons.Default.Folder, contentDescription = null) }
                }
            }
            // An empty list shows a placeholder instead of item rows.
            if (addons.isEmpty()) {
                item(content = ComposableSingletonsAddonManagerScreen.emptyAddonsText)
            } else {
                // Items are keyed by baseUrl, falling back to the index when no key comes back, so
                // a card keeps its remembered state when it moves.
                val addonKey = ItemsIndexedKeyFunction({ _, addon -> (addon as Addon).baseUrl }, addons)
                items(
                    count = addons.size,
                    key = { index -> addonKey(index) ?: index },
                    contentType = ItemsIndexedNullContentType(addons)
                ) { index -> itemContent(this, index) }
            }
        }

        // The QR overlay opens in its own dialog, so it covers the sidebar too; Back closes it as Close does.
        if (state.isQrModeActive) {
            // Dismissing the dialog stops QR mode. Turning off usePlatformDefaultWidth lets the
            // overlay fill the screen.
            Dialog(onDismissRequest = viewModel::stopQrMode, properties = DialogProperties(usePlatformDefaultWidth = false)) {
                QrOverlay(state = state, onClose = viewModel::stopQrMode, onConfirm = viewModel::confirmPendingChange, onReject = viewModel::rejectPendingChange, onDismissConsent = viewModel::dismissTrackingConsent)
            }
        }

        // The box is composed only while a URL is pending, and its requester lives only that long.
        addonUrlPendingDeletion.value?.let { url ->
            val keepFocusRequester = remember { FocusRequester() }
            // The confirmation takes focus on Keep, so the remote can answer it.
            LaunchedEffect(url) {
                // Waits one frame so the Keep button is attached before focus is requested.
                // runCatching absorbs the exception requestFocus throws when the requester is not
                // attached.
                withFrameNanos { }
                runCatching { keepFocusRequester.requestFocus() }
            }
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(SysalinTheme.colors.backgroundElevated)
                    .padding(SysalinTheme.spacing.xl),
                verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md)
            ) {
                Text(text = url, color = SysalinTheme.colors.textPrimary)
                Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                    // This is the only place that removes an addon. It closes the box afterwards.
                    Button(
                        onClick = {
                            viewModel.removeAddon(url)
                            addonUrlPendingDeletion.value = null
                        },
                        content = ComposableSingletonsAddonManagerScreen.deleteYesText
                    )
                    // Keep only closes the box and leaves the list unchanged.
                    Button(
                        onClick = { addonUrlPendingDeletion.value = null },
                        modifier = Modifier.focusRequester(keepFocusRequester),
                        content = ComposableSingletonsAddonManagerScreen.deleteNoText
                    )
                }
            }
        }
    }
}

/**
 * Fills the screen with a dark layer showing the QR code and the server URL. When the phone has
 * sent a change, it adds confirm and reject buttons and, where needed, the tracking consent
 * prompt. It keeps only a focus requester, and every answer goes out through the callbacks.
 */
@Composable
private fun QrOverlay(
    state: AddonManagerUiState,
    onClose: () -> Unit,
    onConfirm: (trackingConsentGiven: Boolean) -> Unit,
    onReject: () -> Unit,
    onDismissConsent: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .padding(SysalinTheme.spacing.xl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.lg, Alignment.CenterVertically)
    ) {
        // The bitmap and the URL each show only when present.
        state.qrCodeBitmap?.let {
            Image(bitmap = it.asImageBitmap(), contentDescription = null, modifier = Modifier.size(240.dp))
        }
        state.serverUrl?.let {
            Text(text = it, color = SysalinTheme.colors.textPrimary, style = MaterialTheme.typography.titleLarge)
        }
        val pending = state.pendingChange
        val closeFocusRequester = remember { FocusRequester() }
        // With no change waiting (the overlay just opened, or a change was answered), focus rests on Close.
        LaunchedEffect(pending == null) {
            // Waits one frame for Close to attach. It refocuses only when no change is waiting, so
            // the confirm buttons keep focus while a change is open.
            withFrameNanos { }
            if (pending == null) runCatching { closeFocusRequester.requestFocus() }
        }
        if (pending != null) {
            // Lists the names of the tracking addons that need consent.
            pending.trackingConsentNames.forEach { Text(text = it, color = SysalinTheme.colors.textSecondary) }
            Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                // Confirm sends no consent. Both buttons are disabled while isApplying, so
                // repeated presses cannot apply or reject the change during an apply.
                androidx.tv.material3.Surface(onClick = { onConfirm(false) }, enabled = !pending.isApplying) {
                    ComposableSingletonsAddonManagerScreen.confirmConfirmText(this)
                }
                androidx.tv.material3.Surface(onClick = onReject, enabled = !pending.isApplying) {
                    ComposableSingletonsAddonManagerScreen.confirmRejectLabel(this)
                }
            }
            // The added tracking addons the phone gave no consent for: the TV asks for it, and
            // Install confirms the change with it.
            if (pending.isTrackingConsentResolved && pending.trackingConsentNames.isNotEmpty()) {
                // The prompt shows only once consent is resolved and names remain. Install
                // confirms with consent, and dismissing calls onDismissConsent.
                com.sysalin.tv.ui.components.TrackingAddonConsentDialog(
                    addonName = pending.trackingConsentNames.joinToString(", "),
                    onInstall = { onConfirm(true) },
                    onDismiss = onDismissConsent,
                )
            }
        }
        // Close is always shown and is the default focus target.
        androidx.tv.material3.Surface(onClick = onClose, modifier = Modifier.focusRequester(closeFocusRequester)) {
            ComposableSingletonsAddonManagerScreen.qrCloseLabel(this)
        }
    }
}
