/*
 * Supplies one shared BoxScope lambda that renders nothing when it is invoked.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

object ComposableSingletonsSysalinDialog {
    // Empty default dialog content.
    internal val emptyContent: @Composable (BoxScope.() -> Unit) = {
    }
}
