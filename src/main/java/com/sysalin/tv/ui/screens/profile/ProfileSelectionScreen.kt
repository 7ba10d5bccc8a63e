/*
 * Draws the who-is-watching page from ProfileSelectionViewModel's state and holds the dialogs'
 * drafts in remembered local state. The profile row selects a profile, opens the PIN,
 * copy-settings and add dialogs, and moves focus to the first profile when the list arrives or the
 * locks change. Each dialog is shown only while its state is non-null: the PIN prompt and the copy
 * target come from the view model, while the new PIN and the new profile's name, avatar and
 * settings source are local. When the view model emits on profileSelected, the effect passes the
 * id to onProfileSelected, which lets the caller leave the page.
 */
package com.sysalin.tv.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Button
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.components.AvatarPickerGridContentTypeLambda
import com.sysalin.tv.ui.components.AvatarPickerGridItemContent
import com.sysalin.tv.ui.components.AvatarPickerGridKeyLambda
import com.sysalin.tv.ui.components.AvatarPickerGridSpanLambda
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.theme.SysalinTheme

/** The add dialog's avatar grid has four avatars a row. */
private const val AVATAR_COLUMNS = 4

/** Who is watching: the profiles (locked ones ask for their PIN) and adding one. */
@Composable
fun ProfileSelectionScreen(
    onProfileSelected: (Int) -> Unit,
    viewModel: ProfileSelectionViewModel = hiltViewModel(),
) {
    // Collected with the lifecycle, so the page stops reading state while it is not at least
    // started.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val activeId = state.activeProfileId
    // null means the add dialog is closed; an empty string opens it with no name yet.
    val addingName = remember { mutableStateOf<String?>(null) }
    // Digits typed into the PIN prompt; each submit, cancel or dismiss resets it to empty.
    val pin = remember { mutableStateOf("") }
    // null keeps the set-PIN dialog closed; the lock button opens it by setting an empty string.
    val newPin = remember { mutableStateOf<String?>(null) }
    val newAvatar = remember { mutableStateOf<String?>(null) }
    // The new profile's settings source (null starts fresh), and whether its dialog is open.
    val newSource = remember { mutableStateOf<Int?>(null) }
    // These drafts outlive the source dialog, so closing it keeps them for the add dialog; only a
    // create resets them.
    val newCredentials = remember { mutableStateOf(false) }
    val choosingSource = remember { mutableStateOf(false) }
    // Attached only to the first profile button, the one target for the focus effect below.
    val firstProfileFocus = remember { FocusRequester() }
    // Passed to the avatar grid content, so it survives while the add dialog is closed and
    // reopened.
    val lastFocusedAvatarId = remember { mutableStateOf<String?>(null) }

    // Keyed on the view model, so the collection starts once and is not restarted on each
    // recomposition.
    LaunchedEffect(viewModel) { viewModel.profileSelected.collect(onProfileSelected) }
    // Nothing else focuses this page: the first profile takes focus once the list is in, and
    // again when a lock takes the focused lock button away.
    LaunchedEffect(state.profiles.isNotEmpty(), state.lockedProfileIds) {
        // runCatching stops a failed focus request, for example one made before the button is
        // attached, from crashing the page.
        if (state.profiles.isNotEmpty()) runCatching { firstProfileFocus.requestFocus() }
    }

    Box(modifier = Modifier.fillMaxSize().background(SysalinTheme.colors.background), contentAlignment = Alignment.Center) {
        Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.lg), verticalAlignment = Alignment.CenterVertically) {
            // The profile button only asks the view model; whether a PIN prompt comes first is
            // decided there.
            state.profiles.forEachIndexed { index, profile ->
                Button(
                    onClick = { viewModel.selectProfile(profile.id) },
                    modifier = if (index == 0) Modifier.focusRequester(firstProfileFocus) else Modifier,
                ) {
                    // The lock icon marks a profile as locked; the profile's name still shows
                    // beside it.
                    if (profile.id in state.lockedProfileIds) Icon(imageVector = Icons.Default.Lock, contentDescription = null)
                    Text(profile.name)
                }
            }
            // The active profile, while unlocked, can be locked with a PIN.
            if (activeId != null && activeId !in state.lockedProfileIds) {
                // Shown only for an active profile without a PIN, so a locked profile gets no
                // second PIN from this row.
                Button(onClick = { newPin.value = "" }) { Icon(imageVector = Icons.Default.Lock, contentDescription = null) }
            }
            // The active profile can take another profile's settings.
            if (activeId != null && state.profiles.size > 1) {
                // Needs at least two profiles, since the active one cannot copy from itself.
                Button(onClick = { viewModel.openCopySettings(activeId) }) {
                    Text(stringResource(R.string.profile_copy_settings_action))
                }
            }
            // Opens the add dialog with a blank name; its title then shows "+".
            Button(onClick = { addingName.value = "" }) { Icon(imageVector = Icons.Default.Add, contentDescription = null) }
        }
    }

    // The dialog shows only while the stored target id matches a profile in the current list.
    val copyTarget = state.profiles.firstOrNull { it.id == state.copyTargetProfileId }
    if (copyTarget != null) {
        CopyProfileSettingsDialog(
            profiles = state.profiles,
            targetProfile = copyTarget,
            isCopying = state.isCopyingSettings,
            errorMessage = state.copySettingsError,
            onDismiss = viewModel::dismissCopySettings,
            onCopy = viewModel::copySettings,
        )
    }

    // Both the PIN draft and an active profile are needed, so the dialog closes if no profile is
    // active.
    val pinToSet = newPin.value
    if (pinToSet != null && activeId != null) {
        // The title is the active profile's name, or empty when that id is not in the list.
        SysalinDialog(onDismiss = { newPin.value = null }, title = state.profiles.firstOrNull { it.id == activeId }?.name.orEmpty()) {
            // Input keeps only digits, at most 8. Example: "12a345678901" becomes "12345678".
            OutlinedTextField(
                value = pinToSet,
                onValueChange = { input -> newPin.value = input.filter { it.isDigit() }.take(8) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            )
            // The dialog closes either way. setPin ignores a PIN shorter than 4 digits, so nothing
            // is locked in that case.
            Button(onClick = {
                viewModel.setPin(activeId, pinToSet)
                newPin.value = null
            }) { Icon(imageVector = Icons.Default.Lock, contentDescription = null) }
        }
    }

    // While the source dialog is open it takes the add dialog's place; both read the same
    // remembered drafts, so the name is kept.
    if (addingName.value != null && choosingSource.value) {
        ProfileSettingsSourceDialog(
            profiles = state.profiles,
            selectedSourceProfileId = newSource.value,
            copyProviderCredentials = newCredentials.value,
            onDismiss = { choosingSource.value = false },
            onConfirm = { sourceId, copyCredentials ->
                newSource.value = sourceId
                newCredentials.value = copyCredentials
                choosingSource.value = false
            },
        )
    } else addingName.value?.let { name ->
        SysalinDialog(onDismiss = { addingName.value = null }, title = name.ifBlank { "+" }) {
            // Editing the name writes back into addingName, which also keeps the dialog open.
            OutlinedTextField(value = name, onValueChange = { addingName.value = it }, singleLine = true)
            // The new profile's avatar, if one is picked.
            val avatars = state.avatars
            // Remembered per avatar list, so each avatar keeps its focus requester across
            // recompositions until the catalog changes.
            val avatarRequesters = remember(avatars) { avatars.associate { it.id to FocusRequester() } }
            // Selecting the avatar that is already chosen sets it back to null, so a second press
            // removes the pick.
            val itemContent = AvatarPickerGridItemContent(
                items = avatars,
                selectedAvatarId = newAvatar.value,
                avatarRequesters = avatarRequesters,
                entryFocusRequester = FocusRequester.Default,
                columnCount = AVATAR_COLUMNS,
                selectedCategoryRequester = null,
                leftFocusRequester = null,
                lastFocusedAvatarId = lastFocusedAvatarId,
                filteredAvatars = avatars,
                onAvatarFocused = null,
                onAvatarSelected = { avatar -> newAvatar.value = avatar.id.takeIf { it != newAvatar.value } },
                entryAvatarId = null,
            )
            // The column count matches the one given to the item content, which lays out focus
            // movement in rows of that size.
            LazyVerticalGrid(
                columns = GridCells.Fixed(AVATAR_COLUMNS),
                horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
                verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
            ) {
                // Each avatar spans one cell and is keyed by its id, so items keep their place
                // when the list changes.
                items(
                    count = avatars.size,
                    key = AvatarPickerGridKeyLambda(avatars) { _, avatar -> avatar.id },
                    span = AvatarPickerGridSpanLambda(avatars) { _, _, _ -> GridItemSpan(1) },
                    contentType = AvatarPickerGridContentTypeLambda(avatars),
                ) { index -> itemContent.invoke(this, index) }
            }
            // Where the new profile's settings come from.
            if (state.profiles.isNotEmpty()) {
                // A stored source id that matches no current profile shows the start-fresh label,
                // as if none were chosen.
                val source = state.profiles.firstOrNull { it.id == newSource.value }
                SourceProfileButton(
                    text = source?.let { copySourceLabel(it) } ?: stringResource(R.string.profile_copy_settings_start_fresh),
                    selected = source != null,
                    onClick = { choosingSource.value = true },
                )
            }
            // The drafts reset and the dialog closes even when createProfile returns early because
            // the name is blank.
            Button(onClick = {
                viewModel.createProfile(name, avatarId = newAvatar.value, settingsSourceId = newSource.value, copyProviderCredentials = newCredentials.value)
                addingName.value = null
                newAvatar.value = null
                newSource.value = null
                newCredentials.value = false
            }) { Icon(imageVector = Icons.Default.Add, contentDescription = null) }
        }
    }

    // The prompt is opened by the view model when a locked profile is selected, not by this page.
    val promptId = state.pinPromptProfileId
    if (promptId != null) {
        val profileName = state.profiles.firstOrNull { it.id == promptId }?.name.orEmpty()
        // Dismissing clears the typed digits before the prompt closes, so a reopened prompt starts
        // empty.
        SysalinDialog(
            onDismiss = {
                pin.value = ""
                viewModel.dismissPinPrompt()
            },
            title = profileName,
        ) {
            // Same digit filter as the set-PIN field; isError shows the view model's pinError
            // after a wrong PIN.
            OutlinedTextField(
                value = pin.value,
                onValueChange = { value -> pin.value = value.filter { it.isDigit() }.take(8) },
                singleLine = true,
                isError = state.pinError,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)) {
                // The field clears at once. A wrong PIN leaves the prompt open with pinError set,
                // and a right one closes it and activates the profile.
                Button(onClick = {
                    viewModel.submitPin(pin.value)
                    pin.value = ""
                }) { Icon(imageVector = Icons.Default.Lock, contentDescription = null) }
                // Cancel does the same as dismissing the dialog.
                Button(onClick = {
                    pin.value = ""
                    viewModel.dismissPinPrompt()
                }) { Text(stringResource(R.string.profile_cancel)) }
            }
        }
    }
}
