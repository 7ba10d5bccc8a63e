// Stand-in for the native libass renderer's atlas frame descriptor (the libass subtitle renderer is
// native code that is not rebuilt here, and no reachable registry serves it). Instead of being
// filled by native code it is a plain holder of the five integers it is built with.
package com.sysalin.tv.libass

data class AssAtlasFrame(
    val changed: Int,
    val quadCount: Int,
    val atlasUsedWidth: Int,
    val atlasUsedHeight: Int,
    val generation: Int,
)
