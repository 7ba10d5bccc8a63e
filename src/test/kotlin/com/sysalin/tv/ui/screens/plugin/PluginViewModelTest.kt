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

    private val server = MockWebServer().apply {
        routes(
            "/repo/manifest.json" to json(
                """
                {"name": "Local scrapers", "version": "1.2",
                 "scrapers": [
                   {"id": "one", "name": "One", "supportedTypes": ["movie"], "filename": "one.js"},
                   {"id": "two", "name": "Two", "supportedTypes": ["tv"], "enabled": false},
                   {"name": "no id"}
                 ]}
                """
            )
        )
    }
    private val viewModel = PluginViewModel(PluginManager(), untouched(), ApplicationProvider.getApplicationContext())

    @After
    fun tearDown() = server.shutdown()


    @Test
    fun repositoryAddedAndItsScraperTested() {
        val url = server.url("/repo").toString()
        compose.setContent { PluginScreen(viewModel) }
        viewModel.onEvent(PluginUiEvent.RepositoryUrlChanged(url))
        compose.onNodeWithText("Add").performClick()
        awaitUntil { viewModel.uiState.value.repositories.isNotEmpty() && !viewModel.uiState.value.isLoading }
        // The screen draws the new repository's card (it once read the list it had before).
        compose.onNodeWithText("Local scrapers", substring = true).assertExists()
        val state = viewModel.uiState.value
        assertEquals("Local scrapers", state.repositories.single().name)
        assertEquals("", state.repositoryUrl)
        // A listed scraper without an id is skipped; each keeps its own on/off.
        assertEquals(listOf("one" to true, "two" to false), state.scrapers.map { it.id to it.enabled })
        assertTrue(state.scrapers.all { it.pluginId == state.repositories.single().url })

        viewModel.onEvent(PluginUiEvent.ToggleAllScrapersForRepo(state.repositories.single().url, true))
        awaitUntil { viewModel.uiState.value.scrapers.all { it.enabled } }

        viewModel.onEvent(PluginUiEvent.TestScraper("one"))
        awaitUntil { !viewModel.uiState.value.isTesting && viewModel.uiState.value.testDiagnostics != null }
        assertEquals("one", viewModel.uiState.value.testScraperId)
        assertEquals(emptyList<Any>(), viewModel.uiState.value.testResults)

        // A repository that does not answer leaves an error and the list as it was.
        viewModel.onEvent(PluginUiEvent.RepositoryUrlChanged(server.url("/missing").toString()))
        viewModel.onEvent(PluginUiEvent.AddRepository)
        awaitUntil { viewModel.uiState.value.error != null }
        assertNotNull(viewModel.uiState.value.error)
        assertEquals(1, viewModel.uiState.value.repositories.size)
        assertFalse(viewModel.uiState.value.isLoading)
    }
}
