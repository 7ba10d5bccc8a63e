package com.sysalin.tv.ui.screens.party

/**
 * The watch-party screen's modes: entering a code, just joined from the screen, or already in a
 * party when it opened.
 */
internal enum class PartyScreenMode { Join, Joined, Party }
