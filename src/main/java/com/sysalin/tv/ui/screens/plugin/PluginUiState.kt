package com.sysalin.tv.ui.screens.plugin

import android.graphics.Bitmap
import com.sysalin.tv.domain.model.LocalScraperResult
import com.sysalin.tv.domain.model.PluginRepository
import com.sysalin.tv.domain.model.ScraperInfo

data class PluginUiState(
    val repositories: List<PluginRepository> = emptyList(),
    val scrapers: List<ScraperInfo> = emptyList(),
    val repositoryUrl: String = "",
    val isLoading: Boolean = false,
    val isTesting: Boolean = false,
    val testScraperId: String? = null,
    val testResults: List<LocalScraperResult>? = null,
    /** The test's message and log lines. */
    val testDiagnostics: List<String>? = null,
    val error: String? = null,
    /** "Manage from phone": the page address the phone opens and its QR code. */
    val serverUrl: String? = null,
    val qrCodeBitmap: Bitmap? = null,
    /** The repository list the phone proposed, waiting for the TV user's answer. */
    val pendingChange: PluginPendingChange? = null,
    /** A scraper not made for TVs that is to be switched on, waiting for "Enable anyway". */
    val riskyScraperId: String? = null,
)

/** A phone's proposal: the repositories it adds and removes; [changeId] is the server's. */
data class PluginPendingChange(val changeId: String, val addedUrls: List<String>, val removedUrls: List<String>)

sealed interface PluginUiEvent {
    data class RepositoryUrlChanged(val url: String) : PluginUiEvent
    data object AddRepository : PluginUiEvent
    /** Repositories are identified by their url. */
    data class RefreshRepository(val url: String) : PluginUiEvent
    data class RemoveRepository(val url: String) : PluginUiEvent
    data class ToggleAllScrapersForRepo(val url: String, val enabled: Boolean) : PluginUiEvent
    data class ToggleScraper(val scraperId: String, val enabled: Boolean) : PluginUiEvent
    data class TestScraper(val scraperId: String) : PluginUiEvent
}
