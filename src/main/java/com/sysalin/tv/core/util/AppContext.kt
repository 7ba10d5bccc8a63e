package com.sysalin.tv.core.util

import android.content.Context
import android.content.res.Configuration
import com.sysalin.tv.LocaleCache
import com.sysalin.tv.R
import java.util.Locale

/**
 * This context with the language chosen in the app's settings ([LocaleCache]); the context itself
 * when no language was chosen, so strings follow the system.
 */
fun Context.withAppLocale(): Context {
    val tag = LocaleCache.localeTag.takeIf { it != "__UNSET__" && it.isNotBlank() } ?: return this
    val config = Configuration(resources.configuration).apply { setLocale(Locale.forLanguageTag(tag)) }
    return createConfigurationContext(config)
}

/** The app logo as PNG bytes, for local web pages; null when it can't be read. */
fun Context.readAppLogoBytes(): ByteArray? = runCatching {
    resources.openRawResource(R.drawable.kh_topbar_wordmark).use { it.readBytes() }
}.getOrNull()
