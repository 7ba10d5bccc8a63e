/*
 * Three tone levels, Info, Warning and Danger, for settings notes.
 */
package com.sysalin.tv.ui.screens.settings

enum class SettingsNoteTone {
    Info,
    Warning,
    Danger,
}
