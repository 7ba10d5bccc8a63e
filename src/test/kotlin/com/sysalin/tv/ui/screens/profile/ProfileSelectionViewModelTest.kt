package com.sysalin.tv.ui.screens.profile

import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.ProfileLockStateDataStore
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.data.repository.untouched
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileSelectionViewModelTest {

    private val profiles = LocalStoreTestProfiles()
    private val viewModel = ProfileSelectionViewModel(
        profiles.profileManager,
        untouched(),
        untouched(),
        untouched(),
        untouched(),
        untouched(),
        ProfileLockStateDataStore(profiles.context),
        untouched(),
    )


    @Test
    fun profileCreatedPickedAndLockedWithPin() {
        // A fresh device has its primary profile.
        awaitUntil { viewModel.uiState.value.profiles.size == 1 }
        viewModel.createProfile("  Kids ")
        awaitUntil { viewModel.uiState.value.profiles.size == 2 }
        val (main, kids) = viewModel.uiState.value.profiles
        assertTrue(main.isPrimary)
        assertEquals("Kids", kids.name)
        assertFalse(kids.isPrimary)

        // An unlocked profile is picked at once.
        viewModel.selectProfile(kids.id)
        awaitUntil { viewModel.uiState.value.activeProfileId == kids.id }

        // A PIN that is not 4 to 8 digits is refused.
        viewModel.setPin(main.id, "12a4")
        viewModel.setPin(main.id, "4321")
        awaitUntil { main.id in viewModel.uiState.value.lockedProfileIds }
        assertEquals(setOf(main.id), viewModel.uiState.value.lockedProfileIds)

        viewModel.selectProfile(main.id)
        awaitUntil { viewModel.uiState.value.pinPromptProfileId == main.id }
        viewModel.submitPin("1234")
        awaitUntil { viewModel.uiState.value.pinError }
        assertEquals(kids.id, viewModel.uiState.value.activeProfileId)

        viewModel.submitPin("4321")
        awaitUntil { viewModel.uiState.value.activeProfileId == main.id }
        assertEquals(null, viewModel.uiState.value.pinPromptProfileId)
    }
}
