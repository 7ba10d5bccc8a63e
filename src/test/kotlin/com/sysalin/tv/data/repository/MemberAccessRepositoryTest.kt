/*
 * Checks that supporter themes and member avatars follow the membership the local backend holds
 * for the signed-in user, and that the avatar catalog can be read offline. A row inserted into the
 * memberships table, followed by refresh, is what turns the access on.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.core.auth.TestAccount
import com.sysalin.tv.data.local.MemberAccessDataStore
import com.sysalin.tv.data.local.MemberCatalogStorage
import com.sysalin.tv.data.remote.supabase.AvatarRepository
import com.sysalin.tv.data.remote.supabase.MemberAccessRemoteDataSource
import com.sysalin.tv.domain.model.AppTheme
import com.sysalin.tv.domain.model.ThemeSelection
import com.sysalin.tv.resolveActiveTheme
import com.sysalin.tv.stubs.server.LocalServers
import com.sysalin.tv.ui.screens.profile.ProfileSelectionViewModel
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.storage.storage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberAccessRepositoryTest {

    @After
    fun tearDown() = LocalServers.stop()

    @Test
    fun onlyAMemberTheBackendGrantsKeepsSupporterThemesAndMemberAvatars() = runBlocking {
        val account = TestAccount(LocalServers.start())
        val client = account.client
        val repository = MemberAccessRepository(
            account.authManager, untouched(), MemberAccessRemoteDataSource(client.postgrest), MemberAccessDataStore(account.context),
        )
        val avatars = AvatarRepository(client.postgrest, client.storage, MemberCatalogStorage(account.context))
        val gold = ThemeSelection(theme = AppTheme.GOLD)
        // Builds a fresh view model on each call and waits for its avatar list to be non-empty, so
        // the ids reflect member access at that moment.
        fun avatarIds(): List<String> {
            val viewModel = ProfileSelectionViewModel(
                account.profiles.profileManager, untouched(), untouched(), avatars, untouched(), repository, account.lockStates, untouched(),
            )
            awaitUntil { viewModel.uiState.value.avatars.isNotEmpty() }
            return viewModel.uiState.value.avatars.map { it.id }
        }

        // Signed in without a membership: the supporter theme falls back to the default one.
        val userId = account.signIn()
        // memberAccess is read only after refresh, here for a user without a membership.
        repository.refresh()
        // The first of the pair resolveActiveTheme returns carries the theme; with no membership,
        // GOLD resolves to null.
        assertEquals(null, resolveActiveTheme(gold, repository.memberAccess.first()).first.theme)
        assertEquals(listOf("owl", "fox"), avatarIds())

        LocalServers.insertRow(
            "memberships",
            buildJsonObject {
                put("user_id", userId)
                put("tier", "supporter")
                // The row ties the supporter tier and the supporter_themes entitlement to the
                // signed-in user's id.
                putJsonArray("entitlements") { add("supporter_themes") }
            },
        )
        repository.refresh()
        assertEquals(AppTheme.GOLD, resolveActiveTheme(gold, repository.memberAccess.first()).first.theme)
        // comet appears only once the membership exists.
        assertEquals(listOf("owl", "fox", "comet"), avatarIds())

        // Without the backend the catalog last downloaded is read; member avatars still need access.
        LocalServers.stop()
        val offline = AvatarRepository(client.postgrest, client.storage, MemberCatalogStorage(account.context))
        // With the backend stopped, hasProfileAvatarAccess = false yields only owl and fox from
        // the stored catalog.
        assertEquals(listOf("owl", "fox"), offline.getAvatarCatalog(hasProfileAvatarAccess = false).map { it.id })
    }
}
