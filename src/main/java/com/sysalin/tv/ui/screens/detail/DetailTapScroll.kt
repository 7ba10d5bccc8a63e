package com.sysalin.tv.ui.screens.detail

// Holds the last key-down (key code and time) and whether it was a rapid repeat.
internal class DetailTapScroll {
    /**
     * Everything starts at zero or false until a key-down is stored.
     */
    var lastKey: Int = 0
    var lastDownAt: Long = 0
    var rapidDown: Boolean = false
}
