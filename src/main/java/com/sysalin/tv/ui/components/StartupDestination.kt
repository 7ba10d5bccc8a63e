/*
 * Enumerates five startup destinations, with ordinals following declaration order from Loading to
 * Content.
 */
package com.sysalin.tv.ui.components

enum class StartupDestination {
    Loading,
    ProfileSelection,
    Setup,
    Home,
    Content
}
