/*
 * Enumerates three horizontal subtitle positions, in order start, center, end.
 */
package com.sysalin.tv.ui.screens.player

enum class SubtitleHorizontalPosition { START, CENTER, END }
