/*
 * Enumerates two focus targets; internal limits their use to this module.
 */
package com.sysalin.tv.ui.screens.addon

internal enum class AddonManagerFocusTarget {
    CatalogOrder,

    Collections
}
