/*
 * Sets the app language to German and then back to the system default. After each change it
 * reloads LocaleCache as the next start would, then checks the Accept-Language header and the TMDB
 * settings. German yields "de,en;q=0.7", while the English system locale yields "en-US" alone.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.LocaleCache
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.core.di.buildAcceptLanguageHeader
import com.sysalin.tv.kinohub.KinoHubLocaleSyncEntryPoint
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class)
class AppLanguageTest {
    private val app = ApplicationProvider.getApplicationContext<SysalinApplication>()

    /**
     * Clears the saved tag after each test, even a failed one, so later tests follow the system
     * language.
     */
    @After
    fun followTheSystemAgain() = LocaleCache.save(app, null)

    @Test
    fun chosenLanguageIsSavedAndFollowedByHeadersAndTmdb() = runBlocking {
        setAppLanguage(app, "de")
        // As the next start reads it.
        LocaleCache.load(app)
        assertEquals("de", LocaleCache.localeTag)
        assertEquals("de,en;q=0.7", buildAcceptLanguageHeader())
        val tmdb = EntryPointAccessors.fromApplication(app, KinoHubLocaleSyncEntryPoint::class.java).tmdbSettings()
        // The TMDB settings are read through the Hilt entry point and may update after the save,
        // so the test waits up to five seconds for language "de".
        withTimeout(5_000) { tmdb.settings.first { it.language == "de" } }

        // The system language again: English here, so no fallback is added.
        setAppLanguage(app, null)
        LocaleCache.load(app)
        assertEquals("en-US", buildAcceptLanguageHeader())
    }
}
