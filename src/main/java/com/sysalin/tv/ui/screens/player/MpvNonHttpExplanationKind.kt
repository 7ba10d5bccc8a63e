/*
 * Names three categories of explanation for a failed non-HTTP MPV playback.
 */
package com.sysalin.tv.ui.screens.player

enum class MpvNonHttpExplanationKind {
    InvalidContent,
    UnsupportedFormat,
    OpenFailed
}
