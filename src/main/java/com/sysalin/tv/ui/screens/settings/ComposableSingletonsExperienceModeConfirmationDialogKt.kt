package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text

import com.sysalin.tv.R

object `ComposableSingletons$ExperienceModeConfirmationDialogKt` {
    /**
     * Row content holding only the cancel label; any action comes from where it is used.
     */
    internal val `lambda$880238426`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }
}
