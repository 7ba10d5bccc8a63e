/*
 * Two TV dialogs let the user pick a profile whose settings are to be copied, and neither performs
 * the copy itself. ProfileSettingsSourceDialog is used at setup: it also offers a "start fresh"
 * choice (a null id) and returns the choice through onConfirm. CopyProfileSettingsDialog copies
 * into an existing target profile: it returns a non-null source id through onCopy, while the
 * caller drives isCopying and errorMessage. Both keep the selection and a credentials toggle in
 * local Compose state, list the choices as SourceProfileButton rows in a height-capped LazyColumn,
 * and move focus to the preselected row two frames after entering composition.
 */
package com.sysalin.tv.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.UserProfile
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.theme.SysalinTheme

@Composable
fun ProfileSettingsSourceDialog(
    profiles: List<UserProfile>,
    selectedSourceProfileId: Int?,
    copyProviderCredentials: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (Int?, Boolean) -> Unit
) {
    // Both values are remembered with the caller's value as key, so when the caller passes a new
    // selectedSourceProfileId or copyProviderCredentials, any choice the user has not yet
    // confirmed is discarded and the state restarts from the new input.
    var selectedId by remember(selectedSourceProfileId) { mutableStateOf(selectedSourceProfileId) }
    var copyCredentials by remember(copyProviderCredentials) { mutableStateOf(copyProviderCredentials) }
    val firstFocusRequester = remember { FocusRequester() }
    // Adds one to the index because the "start fresh" item sits at list index 0. For example, a
    // source at profiles index 2 becomes list index 3. A null id, or an id not found in profiles
    // (indexOfFirst returns -1), starts the list at 0. This only affects the first composition of
    // the list state.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = selectedSourceProfileId?.let { sourceId ->
            profiles.indexOfFirst { it.id == sourceId }
                .takeIf { it >= 0 }
                ?.plus(1)
        } ?: 0
    )

    LaunchedEffect(Unit) {
        // Wait a couple of frames so the list is laid out before requesting focus
        repeat(2) { withFrameNanos { } }
        // If the preselected id matches no row, no item carries the requester, and runCatching
        // absorbs the resulting failure instead of letting it propagate.
        runCatching { firstFocusRequester.requestFocus() }
    }

    SysalinDialog(
        onDismiss = onDismiss,
        title = stringResource(R.string.profile_copy_settings_setup_title),
        subtitle = stringResource(R.string.profile_copy_settings_setup_subtitle),
        width = 520.dp
    ) {
        // The height is capped at two default button heights plus one gap, so about two rows show
        // at once and the rest scroll.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(
                    max = SysalinTheme.sizes.buttons.defaultHeight * 2 +
                            SysalinTheme.spacing.sm
                ),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)
        ) {
            item(key = "start_fresh") {
                // Choosing "start fresh" also sets copyCredentials to false, so a later Apply
                // never reports credential copying without a source. The focus requester follows
                // the incoming selectedSourceProfileId, not the live selection, so focus starts on
                // the preselected row.
                SourceProfileButton(
                    text = stringResource(R.string.profile_copy_settings_start_fresh),
                    selected = selectedId == null,
                    modifier = if (selectedSourceProfileId == null) {
                        Modifier.focusRequester(firstFocusRequester)
                    } else {
                        Modifier
                    },
                    onClick = {
                        selectedId = null
                        copyCredentials = false
                    }
                )
            }
            items(profiles, key = { it.id }) { profile ->
                SourceProfileButton(
                    text = copySourceLabel(profile),
                    selected = profile.id == selectedId,
                    modifier = if (profile.id == selectedSourceProfileId) {
                        Modifier.focusRequester(firstFocusRequester)
                    } else {
                        Modifier
                    },
                    onClick = {
                        selectedId = profile.id
                    }
                )
            }
        }

        // The credentials toggle only appears once a source profile is selected, which matches the
        // reset in the "start fresh" click.
        if (selectedId != null) {
            SourceProfileButton(
                text = if (copyCredentials) {
                    stringResource(R.string.profile_copy_settings_credentials_on)
                } else {
                    stringResource(R.string.profile_copy_settings_credentials_off)
                },
                selected = copyCredentials,
                onClick = { copyCredentials = !copyCredentials }
            )
        }

        Text(
            text = stringResource(R.string.profile_copy_settings_exclusions),
            style = MaterialTheme.typography.bodySmall,
            color = SysalinTheme.colors.textTertiary
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.components.dialog.actionSpacing),
            verticalAlignment = Alignment.Top
        ) {
            SourceProfileButton(
                text = stringResource(R.string.profile_cancel),
                selected = false,
                modifier = Modifier.weight(1f),
                onClick = onDismiss
            )
            // Apply reports the current selection as it stands, and that selection can be null.
            // This dialog does not close itself; the caller decides what happens next.
            SourceProfileButton(
                text = stringResource(R.string.profile_copy_settings_apply),
                selected = true,
                modifier = Modifier.weight(1f),
                onClick = { onConfirm(selectedId, copyCredentials) }
            )
        }
    }
}

@Composable
fun CopyProfileSettingsDialog(
    profiles: List<UserProfile>,
    targetProfile: UserProfile,
    isCopying: Boolean,
    errorMessage: String?,
    onDismiss: () -> Unit,
    onCopy: (Int, Boolean) -> Unit
) {
    // The target profile is filtered out so it can never be chosen as its own source.
    val sourceProfiles = remember(targetProfile.id, profiles) {
        profiles.filter { it.id != targetProfile.id }
    }
    // The default prefers the primary profile and falls back to the first remaining one. With no
    // other profiles it is null: the Copy button stays disabled and no row receives the focus
    // requester.
    val defaultSourceId = remember(targetProfile.id, sourceProfiles) {
        sourceProfiles.firstOrNull { it.isPrimary }?.id ?: sourceProfiles.firstOrNull()?.id
    }
    // Keyed on the target and the filtered list, so opening the dialog for another target, or
    // receiving a changed profile list, resets the selection to the new default.
    var selectedSourceId by remember(targetProfile.id, sourceProfiles) {
        mutableStateOf(defaultSourceId)
    }
    // Credentials copying starts off and is reset only when the target profile changes.
    var copyCredentials by remember(targetProfile.id) { mutableStateOf(false) }
    val firstFocusRequester = remember(targetProfile.id) { FocusRequester() }

    LaunchedEffect(targetProfile.id) {
        // Wait a couple of frames so the list is laid out before requesting focus
        repeat(2) { withFrameNanos { } }
        runCatching { firstFocusRequester.requestFocus() }
    }

    // Dismiss requests from the dialog are ignored while a copy is in progress, in the same way
    // that Cancel is disabled.
    SysalinDialog(
        onDismiss = {
            if (!isCopying) {
                onDismiss()
            }
        },
        title = stringResource(R.string.profile_copy_settings_title, targetProfile.name),
        subtitle = stringResource(R.string.profile_copy_settings_subtitle),
        width = 560.dp
    ) {
        Text(
            text = stringResource(R.string.profile_copy_settings_from),
            fontWeight = FontWeight.SemiBold,
            color = SysalinTheme.colors.textSecondary
        )

        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(
                    max = SysalinTheme.sizes.buttons.defaultHeight * 2 +
                            SysalinTheme.spacing.sm
                ),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)
        ) {
            // The initial focus goes to the default source row, even if the user has since
            // selected a different row.
            items(sourceProfiles, key = { it.id }) { sourceProfile ->
                SourceProfileButton(
                    text = copySourceLabel(sourceProfile),
                    selected = sourceProfile.id == selectedSourceId,
                    modifier = if (sourceProfile.id == defaultSourceId) {
                        Modifier.focusRequester(firstFocusRequester)
                    } else {
                        Modifier
                    },
                    enabled = !isCopying,
                    onClick = { selectedSourceId = sourceProfile.id }
                )
            }
        }

        SourceProfileButton(
            text = if (copyCredentials) {
                stringResource(R.string.profile_copy_settings_credentials_on)
            } else {
                stringResource(R.string.profile_copy_settings_credentials_off)
            },
            selected = copyCredentials,
            enabled = !isCopying,
            onClick = { copyCredentials = !copyCredentials }
        )

        Text(
            text = stringResource(R.string.profile_copy_settings_details),
            style = MaterialTheme.typography.bodySmall,
            color = SysalinTheme.colors.textTertiary
        )
        // An error is shown under the details text while the dialog stays open, so the user can
        // pick again or retry.
        errorMessage?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = SysalinTheme.colors.error
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.components.dialog.actionSpacing),
            verticalAlignment = Alignment.Top
        ) {
            SourceProfileButton(
                text = stringResource(R.string.profile_cancel),
                selected = false,
                modifier = Modifier.weight(1f),
                enabled = !isCopying,
                onClick = onDismiss
            )
            // The button is enabled only when a source exists and no copy is running. The let in
            // onClick still guards against null rather than relying on enabled alone.
            SourceProfileButton(
                text = if (isCopying) {
                    stringResource(R.string.profile_copy_settings_copying)
                } else {
                    stringResource(R.string.profile_copy_settings_action)
                },
                selected = true,
                modifier = Modifier.weight(1f),
                enabled = selectedSourceId != null && !isCopying,
                onClick = {
                    selectedSourceId?.let { sourceId ->
                        onCopy(sourceId, copyCredentials)
                    }
                }
            )
        }
    }
}

@Composable
internal fun SourceProfileButton(
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // The caller's modifier comes first, so a Row weight(1f) still applies before fillMaxWidth.
    // Selected buttons use the secondary palette in both resting and focused states, so the
    // selection stays visible while the D-pad focus is on the button.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        colors = ButtonDefaults.colors(
            containerColor = if (selected) SysalinTheme.colors.secondary else SysalinTheme.colors.backgroundCard,
            contentColor = if (selected) SysalinTheme.colors.onSecondary else SysalinTheme.colors.textPrimary,
            focusedContainerColor = if (selected) SysalinTheme.colors.secondaryVariant else SysalinTheme.colors.focusBackground,
            focusedContentColor = if (selected) SysalinTheme.colors.onSecondaryVariant else SysalinTheme.colors.focusContent
        )
    ) {
        // Long profile names are cut to one ellipsized line, so every row keeps a single line of
        // text.
        Text(
            text = text,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

@Composable
internal fun copySourceLabel(profile: UserProfile): String {
    return if (profile.isPrimary) {
        stringResource(R.string.profile_copy_settings_primary_source, profile.name)
    } else {
        profile.name
    }
}
