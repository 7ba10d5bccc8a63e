// Stand-in for libmpv's MPVNode (the native mpv player library), which no reachable registry
// serves; libmpv is a device/native player that is not rebuilt here. Instead of wrapping a native
// mpv_node it is a plain value holder: the format tag and the value it carries.
package `is`.xyz.mpv

/**
 * [format] is one of the MPV.MPV_FORMAT_* tags; [value] is a Long, Double, Boolean or String for
 * the matching tag, or null for MPV_FORMAT_NONE. Equal nodes compare equal, so StateFlows holding
 * nodes behave like those holding plain values.
 */
data class MPVNode(
    val format: Int = MPV.MPV_FORMAT_NONE,
    val value: Any? = null,
)
