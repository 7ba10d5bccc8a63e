package com.sysalin.tv.kinohub

// Process-wide flag: set while a bar exit is pending, read elsewhere.
object KhBarExit {
    /**
     * Starts false each process; whoever sets it must also clear it.
     */
    var pending = false
}
