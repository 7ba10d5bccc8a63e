/*
 * Drives PluginViewModel through events against a MockWebServer that serves a scraper repository
 * manifest and two scripts, then checks the resulting uiState. The first test adds the repository
 * through the Compose screen, enables its scrapers, tests each script, and then adds a repository
 * that does not exist. The second test adds the repository by the manifest file's own URL. The
 * third test goes through the QR mode's local HTTP endpoint, whose proposal is applied only after
 * confirmPendingChange. Every step waits with awaitUntil because the view model updates its state
 * asynchronously.
 */
package com.sysalin.tv.ui.screens.plugin

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.core.plugin.PluginManager
import com.sysalin.tv.data.repository.awaitUntil
import com.sysalin.tv.data.repository.json
import com.sysalin.tv.data.repository.routes
import com.sysalin.tv.data.repository.untouched
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginViewModelTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Inside apply, url() belongs to this server, so the scripts fetch from it. /none has no
     * route, and the first test expects that fetch to fail with HTTP 404.
     */
    private val server = MockWebServer().apply {
        routes(
            "/repo/manifest.json" to json(
                """
                {"name": "Local scrapers", "version": "1.2",
                 "scrapers": [
                   {"id": "one", "name": "One", "supportedTypes": ["movie"], "filename": "one.js"},
                   {"id": "two", "name": "Two", "supportedTypes": ["tv"], "enabled": false, "filename": "two.js"},
                   {"name": "no id"}
                 ]}
                """
            ),
            // A script's own request goes through fetch; a script that throws fails its test.
            "/repo/one.js" to json("""function getStreams(id, source, type) { return [{title: type + " " + id, url: fetch("${url("/media")}")}]; }"""),
            "/media" to json("http://media.test/one.wav"),
            "/repo/two.js" to json("""function getStreams() { try { fetch("${url("/none")}"); } catch (e) { throw new Error("no such title, " + e.message); } }"""),
        )
    }
    /**
     * JUnit creates a new instance for each test, so each test gets its own view model over a new
     * PluginManager.
     */
    private val viewModel = PluginViewModel(PluginManager(), untouched(), ApplicationProvider.getApplicationContext())

    @After
    fun tearDown() = server.shutdown()


    @Test
    fun repositoryAddedAndItsScraperTested() {
        val url = server.url("/repo").toString()
        // The screen is composed so the repository is added through its Add button rather than by
        // an event.
        compose.setContent { PluginScreen(viewModel) }
        viewModel.onEvent(PluginUiEvent.RepositoryUrlChanged(url))
        compose.onNodeWithText("Add").performClick()
        awaitUntil { viewModel.uiState.value.repositories.isNotEmpty() && !viewModel.uiState.value.isLoading }
        // The screen draws the new repository's card (it once read the list it had before).
        compose.onNodeWithText("Local scrapers", substring = true).assertExists()
        val state = viewModel.uiState.value
        assertEquals("Local scrapers", state.repositories.single().name)
        // A successful add clears the URL field.
        assertEquals("", state.repositoryUrl)
        // A listed scraper without an id is skipped; each keeps its own on/off.
        assertEquals(listOf("one" to true, "two" to false), state.scrapers.map { it.id to it.enabled })
        // Each scraper's pluginId is the URL of the repository that lists it.
        assertTrue(state.scrapers.all { it.pluginId == state.repositories.single().url })

        // This enables every scraper of the repository, including "two", which the manifest had
        // turned off.
        viewModel.onEvent(PluginUiEvent.ToggleAllScrapersForRepo(state.repositories.single().url, true))
        awaitUntil { viewModel.uiState.value.scrapers.all { it.enabled } }

        viewModel.onEvent(PluginUiEvent.TestScraper("one"))
        awaitUntil { !viewModel.uiState.value.isTesting && viewModel.uiState.value.testDiagnostics != null }
        assertEquals("one", viewModel.uiState.value.testScraperId)
        // The script builds its title as type + " " + id, so the test run called it with type
        // movie and id 550; its url is the body that /media returned.
        assertEquals(listOf("movie 550" to "http://media.test/one.wav"), viewModel.uiState.value.testResults?.map { it.title to it.url })
        viewModel.onEvent(PluginUiEvent.TestScraper("two"))
        awaitUntil { viewModel.uiState.value.testScraperId == "two" && viewModel.uiState.value.testDiagnostics != null }
        // Script two catches fetch's failure and rethrows it with e.message, which here contains
        // HTTP 404; the first diagnostic line carries that text.
        assertTrue(viewModel.uiState.value.testDiagnostics!!.first().contains("no such title, HTTP 404"))

        // A repository that does not answer leaves an error and the list as it was.
        viewModel.onEvent(PluginUiEvent.RepositoryUrlChanged(server.url("/missing").toString()))
        viewModel.onEvent(PluginUiEvent.AddRepository)
        awaitUntil { viewModel.uiState.value.error != null }
        assertNotNull(viewModel.uiState.value.error)
        // The earlier repository stays the only one.
        assertEquals(1, viewModel.uiState.value.repositories.size)
        assertFalse(viewModel.uiState.value.isLoading)
    }

    @Test
    fun aRepositoryAddedByItsManifestFileRunsItsScrapers() {
        // The first test added /repo; this one gives the manifest file's own URL.
        viewModel.onEvent(PluginUiEvent.RepositoryUrlChanged(server.url("/repo/manifest.json").toString()))
        viewModel.onEvent(PluginUiEvent.AddRepository)
        awaitUntil { viewModel.uiState.value.scrapers.isNotEmpty() && !viewModel.uiState.value.isLoading }
        viewModel.onEvent(PluginUiEvent.TestScraper("one"))
        awaitUntil { !viewModel.uiState.value.isTesting && viewModel.uiState.value.testDiagnostics != null }
        assertEquals(listOf("movie 550" to "http://media.test/one.wav"), viewModel.uiState.value.testResults?.map { it.title to it.url })
    }

    @Test
    fun aRepositoryThePhoneProposesIsAddedOnceConfirmed() {
        val url = server.url("/repo").toString()
        viewModel.startQrMode()
        try {
            // startQrMode exposes a local HTTP server, and its port is the part of serverUrl after
            // the last colon.
            val port = viewModel.uiState.value.serverUrl!!.substringAfterLast(':')
            val body = """{"addonUrls": ["$url"]}""".toRequestBody("application/json".toMediaType())
            // Posting addonUrls plays the phone's part; the response is closed unread.
            OkHttpClient().newCall(Request.Builder().url("http://localhost:$port/api/change").post(body).build()).execute().close()
            awaitUntil { viewModel.uiState.value.pendingChange != null }
            // The proposal waits in pendingChange, and nothing is added until it is confirmed.
            assertEquals(listOf(url), viewModel.uiState.value.pendingChange!!.addedUrls)
            viewModel.confirmPendingChange()
            awaitUntil { viewModel.uiState.value.repositories.isNotEmpty() }
            assertEquals("Local scrapers", viewModel.uiState.value.repositories.single().name)
        } finally {
            // This runs in finally so the local server closes even when an assertion fails.
            viewModel.stopQrMode()
        }
    }
}
