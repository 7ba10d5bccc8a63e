/*
 * Tests ProfileSelectionViewModel over real local profile stores. It covers creating, selecting
 * and PIN-locking profiles, creating a profile that takes another's settings, copying settings and
 * credentials between profiles, and sending a profile's media servers to the account and back. The
 * sync tests sign a TestAccount in against LocalServers and use that account's postgrest client
 * both inside the sync services and to read back what was pushed; tearDown stops those servers.
 * The viewModel() helper fills only the profile manager, the settings sync and the lock-state
 * store, so each test chooses which of those are real.
 */
package com.sysalin.tv.ui.screens.profile

import com.sysalin.tv.core.auth.TestAccount
import okhttp3.OkHttpClient
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import com.sysalin.tv.stubs.keystore.AndroidKeyStoreStandIn
import com.sysalin.tv.data.mediaserver.mediabrowser.ServerClientIdentity
import com.sysalin.tv.data.mediaserver.jellyfin.JellyfinProvider
import com.sysalin.tv.data.mediaserver.ServerRepository
import com.sysalin.tv.data.mediaserver.AndroidServerPersistence
import com.sysalin.tv.core.sync.MediaServerSyncService
import com.sysalin.tv.core.sync.ProfileSettingsSyncService
import com.sysalin.tv.core.sync.ProviderCredentialSyncService
import com.sysalin.tv.core.sync.SyncClientIdentity
import com.sysalin.tv.data.local.AnimeSkipSettingsDataStore
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.local.LibraryPreferences
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.MDBListSettingsDataStore
import com.sysalin.tv.data.local.ProfileLockStateDataStore
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.data.repository.untouched
import com.sysalin.tv.data.repository.unused
import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.stubs.server.LocalServers
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileSelectionViewModelTest {

    /**
     * This supplies the context, the store factory and the ProfileManager that the view models and
     * data stores share.
     */
    private val profiles = LocalStoreTestProfiles()

    /**
     * Stops the local servers that the account tests start.
     */
    @After
    fun tearDown() = LocalServers.stop()

    /**
     * Only the profile manager, the settings sync and the lock-state store vary between tests; the
     * other arguments are untouched().
     */
    private fun viewModel(settingsSync: ProfileSettingsSyncService, lockStates: ProfileLockStateDataStore) = ProfileSelectionViewModel(
        profiles.profileManager,
        untouched(),
        settingsSync,
        untouched(),
        untouched(),
        untouched(),
        lockStates,
        untouched(),
    )


    @Test
    fun profileCreatedPickedAndLockedWithPin() {
        val viewModel = viewModel(untouched(), ProfileLockStateDataStore(profiles.context))
        // A fresh device has its primary profile (the profile list outlives a test in this process).
        awaitUntil { viewModel.uiState.value.profiles.isNotEmpty() }
        val main = viewModel.uiState.value.profiles.first()
        assertTrue(main.isPrimary)
        // The name is trimmed, so "  Kids " is listed as Kids.
        viewModel.createProfile("  Kids ")
        awaitUntil { viewModel.uiState.value.profiles.any { it.name == "Kids" } }
        // New profiles are appended, so the last entry is the one just created.
        val kids = viewModel.uiState.value.profiles.last()
        assertFalse(kids.isPrimary)

        // An unlocked profile is picked at once.
        viewModel.selectProfile(kids.id)
        awaitUntil { viewModel.uiState.value.activeProfileId == kids.id }

        // A PIN that is not 4 to 8 digits is refused.
        viewModel.setPin(main.id, "12a4")
        // After the valid PIN only main is locked; kids, which is active, stays unlocked.
        viewModel.setPin(main.id, "4321")
        awaitUntil { main.id in viewModel.uiState.value.lockedProfileIds }
        assertEquals(setOf(main.id), viewModel.uiState.value.lockedProfileIds)

        // Picking a locked profile opens the PIN prompt instead of switching.
        viewModel.selectProfile(main.id)
        awaitUntil { viewModel.uiState.value.pinPromptProfileId == main.id }
        viewModel.submitPin("1234")
        // A wrong PIN sets pinError and leaves kids active.
        awaitUntil { viewModel.uiState.value.pinError }
        assertEquals(kids.id, viewModel.uiState.value.activeProfileId)

        viewModel.submitPin("4321")
        // The right PIN switches to main and closes the prompt.
        awaitUntil { viewModel.uiState.value.activeProfileId == main.id }
        assertEquals(null, viewModel.uiState.value.pinPromptProfileId)
    }

    @Test
    fun profilesTakeAnothersSettingsButNotItsLibraryAndKeysOnlyWhenAsked() = runBlocking {
        val account = TestAccount(LocalServers.start(), profiles)
        val manager = profiles.profileManager
        // Both stores read and write through the manager, so what they hold follows the active
        // profile.
        val library = LibraryPreferences(profiles.factory, manager)
        val debrid = DebridSettingsDataStore(profiles.factory, manager)
        val postgrest = account.client.postgrest
        val identity = SyncClientIdentity(profiles.context)
        val credentialSync = ProviderCredentialSyncService(
            postgrest, account.authManager, manager, debrid,
            MDBListSettingsDataStore(profiles.factory, manager), AnimeSkipSettingsDataStore(profiles.factory, manager), identity,
        )
        // Here the settings sync is real, with credential sync and media-server sync beneath it,
        // so copying and pushing reach the account.
        val viewModel = viewModel(
            ProfileSettingsSyncService(
                account.authManager, postgrest, manager, profiles.factory, identity, credentialSync,
                MediaServerSyncService(postgrest, account.authManager, manager, servers(), identity), untouched(), unused(), untouched(),
            ),
            account.lockStates,
        )
        account.signIn()
        awaitUntil { viewModel.uiState.value.profiles.isNotEmpty() }
        val main = viewModel.uiState.value.profiles.first()
        // Main is made active so that the three writes below land in its stores.
        manager.setActiveProfile(main.id)
        library.setLibrarySourceMode(LibrarySourceMode.MDBLIST)
        library.setLocalLibrary(main.id, listOf(LibraryEntry(id = "tt1", type = "movie", name = "Heat")))
        debrid.setRealDebridApiKey("rd-main")

        // Teens is created with main's settings as its source.
        viewModel.createProfile("Teens", settingsSourceId = main.id)
        awaitUntil { viewModel.uiState.value.profiles.any { it.name == "Teens" } }
        val teens = viewModel.uiState.value.profiles.last()
        viewModel.selectProfile(teens.id)
        // The condition cannot suspend, so the store's flow is read with runBlocking; the wait
        // lasts until teens is active and its source mode reads MDBLIST.
        awaitUntil { manager.activeProfileId.value == teens.id && runBlocking { library.librarySourceMode.first() } == LibrarySourceMode.MDBLIST }
        assertEquals(emptyList<LibraryEntry>(), library.localLibrary.first())
        // Creating from a source copied the source mode, but neither the local library nor the
        // debrid key.
        assertEquals("", debrid.settings.first().realDebridApiKey)

        // Into the active profile, keys too; the copy is on the account.
        viewModel.openCopySettings(teens.id)
        viewModel.copySettings(main.id, copyProviderCredentials = true)
        // copySettings has finished once the copy target is cleared.
        awaitUntil { viewModel.uiState.value.copyTargetProfileId == null }
        // The key arrives because copyProviderCredentials was true.
        assertEquals("rd-main", debrid.settings.first().realDebridApiKey)
        // The account's copy of teens' settings, fetched by RPC, must carry the MDBLIST source
        // mode.
        val pushed = postgrest.rpc("sync_pull_profile_settings", buildJsonObject { put("p_profile_id", teens.id) }).data
        assertTrue(pushed, "MDBLIST" in pushed)
    }

    /**
     * Builds a ServerRepository with one Jellyfin provider and a fixed device id, on its own
     * scope.
     */
    private fun servers() = ServerRepository(
        AndroidServerPersistence(profiles.context),
        listOf(JellyfinProvider(OkHttpClient(), ServerClientIdentity("TV", "1.0") { "device-1" })),
        CoroutineScope(SupervisorJob()),
    )

    @Test
    fun aProfilesMediaServersGoToTheAccountWithItsSettingsAndComeBackWithoutTheirSessions() = runBlocking {
        val url = LocalServers.start()
        AndroidKeyStoreStandIn.install()
        val account = TestAccount(url, profiles)
        val manager = profiles.profileManager
        val postgrest = account.client.postgrest
        val identity = SyncClientIdentity(profiles.context)
        val servers = servers()
        val settingsSync = ProfileSettingsSyncService(
            account.authManager, postgrest, manager, profiles.factory, identity,
            ProviderCredentialSyncService(
                postgrest, account.authManager, manager, DebridSettingsDataStore(profiles.factory, manager),
                MDBListSettingsDataStore(profiles.factory, manager), AnimeSkipSettingsDataStore(profiles.factory, manager), identity,
            ),
            MediaServerSyncService(postgrest, account.authManager, manager, servers, identity), untouched(), unused(), untouched(),
        )
        account.signIn()
        // The profile that is active after sign-in owns the server connection that gets pushed.
        val profileId = manager.activeProfileId.value
        servers.selectProfile(profileId)
        // Signs in to the local Jellyfin endpoint as viewer, which gives the connection a session.
        servers.connect(servers.providers.single(), "$url/jellyfin", "viewer", "sysalin-viewer")
        // The push goes through a settings sync that holds the MediaServerSyncService built on the
        // same repository.
        settingsSync.pushToRemote(profileId).getOrThrow()

        // Another device of the account: the server is listed, to sign in to there.
        servers.clearProfile(profileId)
        // Pulling brings the connection back from the account.
        settingsSync.pullFromRemote(profileId).getOrThrow()
        val listed = servers.connections.value.single()
        // The address comes back, but the session does not.
        assertEquals("$url/jellyfin" to false, listed.address to listed.hasSession)
        // call gives null for a connection that has no session.
        assertEquals(null, servers.call(listed.id) { _, _ -> "called" })
    }
}
