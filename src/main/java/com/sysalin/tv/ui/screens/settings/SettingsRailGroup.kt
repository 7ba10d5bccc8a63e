/*
 * The five groups, YOU through SYSTEM, of the settings rail.
 */
package com.sysalin.tv.ui.screens.settings

enum class SettingsRailGroup { YOU, LOOK, WATCH, SERVICES, SYSTEM }
