package com.sysalin.tv.data.repository

/** Player event action and its wire value. */
enum class AddonPlayerAction(val wireValue: String) {
    START("start"),
    PAUSE("pause"),
    STOP("stop")
}
