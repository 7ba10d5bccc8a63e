package com.sysalin.tv.ui.screens.settings

import android.content.Intent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.sysalin.tv.kinohub.KhMarksGalleryActivity

/**
 * The debug screen's sections as the first commit has them: the pop-up, progress, features,
 * library and account headers, and under progress the loading-indicator card. The account
 * section's member-tier chooser (DebugMemberTierCard) is not offered: it would grant member tiers.
 * Last, a row opens Kino Hub's marks gallery (KhMarksGalleryActivity).
 */
@Composable
fun DebugSettingsContent() {
    LazyColumn {
        item(content = ComposableSingletonsDebugSettingsScreen.popupSectionHeader)
        item(content = ComposableSingletonsDebugSettingsScreen.progressSectionHeader)
        item(content = ComposableSingletonsDebugSettingsScreen.progressIndicatorCard)
        item(content = ComposableSingletonsDebugSettingsScreen.featuresSectionHeader)
        item(content = ComposableSingletonsDebugSettingsScreen.librarySectionHeader)
        item(content = ComposableSingletonsDebugSettingsScreen.accountSectionHeader)
        // Kino Hub's marks on one screen (its own activity).
        item {
            val context = LocalContext.current
            SettingsActionRow(
                title = "Знаки КіноХаба",
                onClick = { context.startActivity(Intent(context, KhMarksGalleryActivity::class.java)) },
            )
        }
    }
}
