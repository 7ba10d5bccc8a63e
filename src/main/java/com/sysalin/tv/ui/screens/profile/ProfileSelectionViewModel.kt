package com.sysalin.tv.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.sync.ProfileSettingsSyncService
import com.sysalin.tv.core.sync.ProfileSyncService
import com.sysalin.tv.data.local.ProfileLockStateDataStore
import com.sysalin.tv.data.local.ThemeDataStore
import com.sysalin.tv.data.remote.supabase.AvatarCatalogItem
import com.sysalin.tv.data.remote.supabase.AvatarRepository
import com.sysalin.tv.data.remote.supabase.ProfileBackgroundRepository
import com.sysalin.tv.data.repository.MemberAccessRepository
import com.sysalin.tv.domain.model.UserProfile
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class ProfileSelectionUiState(
    val profiles: List<UserProfile> = emptyList(),
    val activeProfileId: Int? = null,
    val lockedProfileIds: Set<Int> = emptySet(),
    /** The locked profile whose PIN is being asked for. */
    val pinPromptProfileId: Int? = null,
    val pinError: Boolean = false,
    /** The avatars a new profile can take: the free ones, and the member-only ones for a member. */
    val avatars: List<AvatarCatalogItem> = emptyList(),
    /** The profile that settings are being copied into, while its dialog is open. */
    val copyTargetProfileId: Int? = null,
    val isCopyingSettings: Boolean = false,
    val copySettingsError: String? = null,
)

/**
 * Who is watching: pick a profile (asking for its PIN when it is locked), add one, and lock or
 * unlock a profile with a PIN. Profile list changes go to the account when one is signed in.
 */
@HiltViewModel
class ProfileSelectionViewModel @Inject constructor(
    private val profileManager: ProfileManager,
    private val profileSyncService: ProfileSyncService,
    private val profileSettingsSyncService: ProfileSettingsSyncService,
    private val avatarRepository: AvatarRepository,
    private val profileBackgroundRepository: ProfileBackgroundRepository,
    private val memberAccessRepository: MemberAccessRepository,
    private val profileLockStateDataStore: ProfileLockStateDataStore,
    private val themeDataStore: ThemeDataStore,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ProfileSelectionUiState())
    val uiState: StateFlow<ProfileSelectionUiState> = _uiState.asStateFlow()

    /** The id of a profile once it is active; the screen then leaves. */
    private val _profileSelected = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val profileSelected: SharedFlow<Int> = _profileSelected.asSharedFlow()

    init {
        viewModelScope.launch {
            val avatars = runCatching {
                avatarRepository.getAvatarCatalog(hasProfileAvatarAccess = memberAccessRepository.memberAccess.first().tier != null)
            }.getOrDefault(emptyList())
            _uiState.update { it.copy(avatars = avatars) }
        }
        viewModelScope.launch {
            combine(
                profileManager.profiles,
                profileManager.activeProfileId,
                profileLockStateDataStore.lockedProfileIds,
            ) { profiles, activeId, locked -> Triple(profiles, activeId, locked) }
                .collect { (profiles, activeId, locked) ->
                    _uiState.update { it.copy(profiles = profiles, activeProfileId = activeId, lockedProfileIds = locked) }
                }
        }
    }

    /** Makes the profile active, or first asks for its PIN when it is locked. */
    fun selectProfile(profileId: Int) {
        viewModelScope.launch {
            if (profileId in profileLockStateDataStore.lockedProfileIds.first()) {
                _uiState.update { it.copy(pinPromptProfileId = profileId, pinError = false) }
            } else {
                activate(profileId)
            }
        }
    }

    fun submitPin(pin: String) {
        val profileId = _uiState.value.pinPromptProfileId ?: return
        viewModelScope.launch {
            if (profileLockStateDataStore.verifyPin(profileId, pin)) {
                _uiState.update { it.copy(pinPromptProfileId = null, pinError = false) }
                activate(profileId)
            } else {
                _uiState.update { it.copy(pinError = true) }
            }
        }
    }

    fun dismissPinPrompt() {
        _uiState.update { it.copy(pinPromptProfileId = null, pinError = false) }
    }

    /**
     * Adds a profile with the next free id; the first profile of a device is the primary one. With
     * [settingsSourceId] it starts with that profile's settings (and provider keys with
     * [copyProviderCredentials]).
     */
    fun createProfile(
        name: String,
        avatarColorHex: String? = null,
        avatarId: String? = null,
        settingsSourceId: Int? = null,
        copyProviderCredentials: Boolean = false,
    ) {
        val trimmed = name.trim()
        if (trimmed.isEmpty()) return
        viewModelScope.launch {
            val profiles = profileManager.profiles.first()
            val id = (profiles.maxOfOrNull { it.id } ?: 0) + 1
            val profile = UserProfile(
                id = id,
                name = trimmed,
                avatarColorHex = avatarColorHex,
                avatarId = avatarId,
                isPrimary = profiles.isEmpty(),
            )
            profileManager.saveProfiles(profiles + profile)
            pushProfiles()
            settingsSourceId?.let { sourceId ->
                profileSettingsSyncService.copySettings(sourceId, id, copyProviderCredentials).exceptionOrNull()?.let { e ->
                    _uiState.update { it.copy(copyTargetProfileId = id, copySettingsError = e.message ?: e.toString()) }
                }
            }
        }
    }

    fun openCopySettings(targetProfileId: Int) {
        _uiState.update { it.copy(copyTargetProfileId = targetProfileId, copySettingsError = null) }
    }

    fun dismissCopySettings() {
        if (!_uiState.value.isCopyingSettings) _uiState.update { it.copy(copyTargetProfileId = null, copySettingsError = null) }
    }

    /** Copies [sourceProfileId]'s settings into the open dialog's profile; the dialog closes once done. */
    fun copySettings(sourceProfileId: Int, copyProviderCredentials: Boolean) {
        val targetId = _uiState.value.copyTargetProfileId ?: return
        _uiState.update { it.copy(isCopyingSettings = true, copySettingsError = null) }
        viewModelScope.launch {
            val result = profileSettingsSyncService.copySettings(sourceProfileId, targetId, copyProviderCredentials)
            _uiState.update {
                it.copy(
                    isCopyingSettings = false,
                    copyTargetProfileId = if (result.isSuccess) null else targetId,
                    copySettingsError = result.exceptionOrNull()?.let { e -> e.message ?: e.toString() },
                )
            }
        }
    }

    /** Locks the profile with [pin] (4 to 8 digits); another PIN replaces the old one. */
    fun setPin(profileId: Int, pin: String) {
        if (pin.length !in PIN_LENGTHS || !pin.all { it.isDigit() }) return
        viewModelScope.launch { profileLockStateDataStore.setPin(profileId, pin) }
    }

    fun removePin(profileId: Int) {
        viewModelScope.launch { profileLockStateDataStore.clearPin(profileId) }
    }

    private suspend fun activate(profileId: Int) {
        profileManager.setActiveProfile(profileId)
        _profileSelected.tryEmit(profileId)
    }

    private suspend fun pushProfiles() {
        try {
            profileSyncService.pushToRemote()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Kept on the device; the next sync sends it.
        }
    }

    private companion object {
        val PIN_LENGTHS = 4..8
    }
}
