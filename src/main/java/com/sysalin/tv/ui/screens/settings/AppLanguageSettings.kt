package com.sysalin.tv.ui.screens.settings

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.LocaleCache
import com.sysalin.tv.R
import com.sysalin.tv.data.local.LanguageOption
import com.sysalin.tv.data.local.getDisplayName
import com.sysalin.tv.kinohub.KinoHubLocaleSync
import java.util.Locale

/**
 * The app's language: a tag from the picker, or null to follow the system again. It is saved
 * where [LocaleCache] reads it (labels and Accept-Language headers follow at once), and TMDB's
 * language and the continue-watching cards follow it through [KinoHubLocaleSync].
 */
internal fun setAppLanguage(context: Context, tag: String?) {
    LocaleCache.save(context, tag)
    KinoHubLocaleSync.onAppLocaleChanged(context, tag ?: Locale.getDefault().toLanguageTag())
}

/** The app-language row of the appearance settings and its picker. */
@Composable
fun AppLanguageRow() {
    val context = LocalContext.current
    var tag by remember { mutableStateOf(LocaleCache.localeTag.takeIf { it != "__UNSET__" && it.isNotBlank() }) }
    var picking by remember { mutableStateOf(false) }
    val systemLabel = stringResource(R.string.appearance_language_system)
    SettingsActionRow(
        title = stringResource(R.string.app_language_title),
        subtitle = stringResource(R.string.app_language_subtitle),
        value = tag?.let { LanguageOption(it).getDisplayName() } ?: systemLabel,
        onClick = { picking = true },
    )
    if (picking) {
        LanguageSelectionDialog(
            title = stringResource(R.string.app_language_title),
            selectedLanguage = tag ?: "device",
            showNoneOption = false,
            extraOptions = listOf("device" to systemLabel),
            onLanguageSelected = { choice ->
                tag = choice.takeUnless { it == "device" }
                setAppLanguage(context, tag)
                picking = false
            },
            onDismiss = { picking = false },
        )
    }
}
