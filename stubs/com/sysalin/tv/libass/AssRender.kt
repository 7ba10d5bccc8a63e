// Stand-in for the native libass renderer's render state (the libass subtitle renderer is native
// code that is not rebuilt here, and no reachable registry serves it). Instead of holding a native
// ASS_Renderer it only counts state generations, which AssHandler bumps when tracks change.
package com.sysalin.tv.libass

class AssRender {
    /** Bumped whenever the subtitle state that a render depends on changes. */
    @Volatile
    var stateGeneration: Int = 0
        internal set
}
