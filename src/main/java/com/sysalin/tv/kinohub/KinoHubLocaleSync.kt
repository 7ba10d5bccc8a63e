package com.sysalin.tv.kinohub

import android.content.Context
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.text.substringBefore

/**
 * Pushes an in-app locale change into the TMDB language setting and drops the
 * continue-watching enrichment cache so cards are rebuilt in the new language.
 */
internal object KinoHubLocaleSync {
    // Process-lifetime scope, so the update is not cancelled together with the caller.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun onAppLocaleChanged(context: Context, newTag: String) {
        // Only the primary subtag is kept, e.g. "uk-UA" gives "uk"; a blank result returns before
        // anything is launched.
        val language = newTag.substringBefore('-').ifBlank { return }
        val appContext = context.applicationContext
        val entryPoint = EntryPointAccessors.fromApplication(
            appContext, KinoHubLocaleSyncEntryPoint::class.java,
        )
        // Both steps run in order in one coroutine: the language is stored before the cache is
        // emptied.
        scope.launch {
            entryPoint.tmdbSettings().setLanguage(language)
            entryPoint.cwEnrichmentCache().clearAll()
        }
    }
}
