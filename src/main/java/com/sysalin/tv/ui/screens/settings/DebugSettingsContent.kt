package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable

/**
 * The debug screen's sections as the first commit has them: the pop-up, progress, features,
 * library and account headers, and under progress the loading-indicator card. The account
 * section's member-tier chooser (DebugMemberTierCard) is not offered: it would grant member tiers.
 */
@Composable
fun DebugSettingsContent() {
    LazyColumn {
        item(content = `ComposableSingletons$DebugSettingsScreenKt`.`lambda$706878766`)
        item(content = `ComposableSingletons$DebugSettingsScreenKt`.`lambda$-551527834`)
        item(content = `ComposableSingletons$DebugSettingsScreenKt`.`lambda$1703975975`)
        item(content = `ComposableSingletons$DebugSettingsScreenKt`.`lambda$-335487512`)
        item(content = `ComposableSingletons$DebugSettingsScreenKt`.`lambda$-1942683289`)
        item(content = `ComposableSingletons$DebugSettingsScreenKt`.`lambda$-1726642967`)
    }
}
