package com.sysalin.tv.ui.screens.party

/**
 * Private, so only code in this file can use these modes.
 */
private enum class PartyScreenMode { Join, Joined, Party }
