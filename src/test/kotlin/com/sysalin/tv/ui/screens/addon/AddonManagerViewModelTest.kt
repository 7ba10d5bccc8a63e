/*
 * Exercises AddonManagerViewModel against InMemoryAddons, a repository that keeps the installed
 * list in a MutableStateFlow and serves manifests from a URL map. One test installs an addon by
 * URL and reorders it. Another shows TrackingAddonConsentController holding a tracker install
 * until consent is dismissed. A third shows a torznab-style URL handled by the registrar set by
 * TorznabSource.init instead of a manifest fetch. awaitUntil waits for the asynchronous work
 * before each assert.
 */
package com.sysalin.tv.ui.screens.addon

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.data.local.CollectionsDataStore
import com.sysalin.tv.data.local.ExperienceModeDataStore
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.repository.TrackingAddonConsentController
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.data.repository.testAddon
import com.sysalin.tv.data.repository.untouched
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.kinohub.KinoHubSourceRegistry
import com.sysalin.tv.kinohub.TorznabSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddonManagerViewModelTest {

    /** Installed addons in memory; manifests are served from [manifests]. */
    private class InMemoryAddons(private val manifests: Map<String, Addon>, installed: List<Addon>) : AddonRepository {
        /**
         * Public, so the tests assert on repository state directly, not only on the view model's
         * copy.
         */
        val installed = MutableStateFlow(installed)
        override fun getInstalledAddons(): Flow<List<Addon>> = installed
        /**
         * An unknown URL yields Error("not found"), which the last install in
         * trackingAddonWaitsForConsent relies on.
         */
        override suspend fun fetchAddon(url: String): NetworkResult<Addon> =
            manifests[url]?.let { NetworkResult.Success(it) } ?: NetworkResult.Error("not found")
        override suspend fun addAddon(url: String) {
            // getValue throws for a URL missing from manifests.
            installed.value = installed.value + manifests.getValue(url)
        }
        /**
         * Rebuilds the list in the order of urls. A URL that is not installed is dropped, and an
         * installed addon missing from urls disappears from the list.
         */
        override suspend fun setAddonOrder(urls: List<String>) {
            val byUrl = installed.value.associateBy { it.baseUrl }
            installed.value = urls.mapNotNull { byUrl[it] }
        }
        override suspend fun setAddonEnabled(url: String, enabled: Boolean) {
            installed.value = installed.value.map { if (it.baseUrl == url) it.copy(enabled = enabled) else it }
        }
    }

    private val profiles = LocalStoreTestProfiles()
    private val first = testAddon("first", "http://127.0.0.1:1/first", "catalog")
    /**
     * Only first is installed at the start. second and tracker exist only as manifests to install.
     */
    private val second = testAddon("second", "http://127.0.0.1:1/second", "stream")
    private val tracker = testAddon("tracker", "http://127.0.0.1:1/tracker", "player")
    private val repository = InMemoryAddons(
        manifests = mapOf(
            "http://127.0.0.1:1/second/manifest.json" to second,
            "http://127.0.0.1:1/tracker/manifest.json" to tracker,
        ),
        installed = listOf(first),
    )
    /**
     * The consent controller shares the repository, so installs it lets through land in the same
     * state flow.
     */
    private val consent = TrackingAddonConsentController(repository)

    /**
     * A fresh view model per call, all on the same repository and profile stores.
     */
    private fun viewModel() = AddonManagerViewModel(
        repository,
        LayoutPreferenceDataStore(profiles.factory, profiles.profileManager),
        ExperienceModeDataStore(profiles.factory, profiles.profileManager),
        CollectionsDataStore(profiles.context, profiles.factory, profiles.profileManager),
        untouched(),
        untouched(),
        untouched(),
        profiles.profileManager,
        untouched(),
        untouched(),
        consent,
        profiles.context,
    )


    @Test
    fun addonInstalledByUrlIsMovedUp() {
        val vm = viewModel()
        // Sets the install URL through AddonManagerInstallUrlChange, invoked as a function, not
        // through onInstallUrlChange.
        AddonManagerInstallUrlChange(vm)("http://127.0.0.1:1/second/manifest.json")
        vm.installAddon()
        awaitUntil { vm.uiState.value.installedAddons.size == 2 }
        // The URL field is cleared after a successful install.
        assertEquals("", vm.uiState.value.installUrl)

        // moveAddonUp takes the addon's baseUrl, not its manifest URL.
        vm.moveAddonUp(second.baseUrl)
        awaitUntil { repository.installed.value.first() == second }
        assertEquals(listOf(second, first), vm.uiState.value.installedAddons)
        // The top addon cannot move further up.
        vm.moveAddonUp(second.baseUrl)
        // Idling lets any launched work finish, so the unchanged order is not just work still
        // pending.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(second, first), repository.installed.value)
    }

    @Test
    fun trackingAddonWaitsForConsent() {
        val vm = viewModel()
        vm.onInstallUrlChange("http://127.0.0.1:1/tracker/manifest.json")
        vm.installAddon()
        // A pending consent request means the install is held. Nothing is added yet, and
        // isInstalling stays true.
        awaitUntil { consent.pending.value != null }
        assertEquals(listOf(first), repository.installed.value)
        assertTrue(vm.uiState.value.isInstalling)

        // The URL is changed before dismissing, so the next installAddon targets a manifest the
        // repository does not serve.
        vm.onInstallUrlChange("http://127.0.0.1:1/unknown/manifest.json")
        // Dismissing ends the held install without adding the tracker.
        consent.dismiss()
        awaitUntil { !vm.uiState.value.isInstalling }
        assertEquals(listOf(first), repository.installed.value)

        vm.installAddon()
        // The unknown URL makes fetchAddon return Error, which shows up in the UI state.
        awaitUntil { vm.uiState.value.error != null }
        assertNotNull(vm.uiState.value.error)
    }

    @Test
    fun searchServiceUrlIsRegisteredAsTheLocalServersAddon() {
        // The catalog server sets the registrar as it starts.
        TorznabSource.init(ApplicationProvider.getApplicationContext())
        try {
            val vm = viewModel()
            vm.onInstallUrlChange("http://127.0.0.1:1/torznab/api?t=caps")
            vm.installAddon()
            awaitUntil { !vm.uiState.value.isInstalling }
            // The service itself was asked for its caps (it is down), not an add-on manifest.
            assertTrue(vm.uiState.value.error.orEmpty().startsWith("Сервис не ответил"))
            assertEquals(listOf(first), repository.installed.value)
        } finally {
            KinoHubSourceRegistry.registrar = null
        }
    }
}
