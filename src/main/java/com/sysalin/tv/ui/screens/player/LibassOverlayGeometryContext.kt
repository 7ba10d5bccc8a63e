/*
 * Groups the requested and applied aspect modes with the tunneling flags; visible only within this
 * file.
 */
package com.sysalin.tv.ui.screens.player

private data class LibassOverlayGeometryContext(
    val requestedAspectMode: AspectMode,
    val appliedAspectMode: AspectMode,
    val tunnelingEnabled: Boolean,
    val tunneledSurfaceFill: Boolean,
)
