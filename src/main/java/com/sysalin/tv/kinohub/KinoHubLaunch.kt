package com.sysalin.tv.kinohub

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * One-shot hero request flag, raised by [requestHero]. Kept in Compose snapshot
 * state so composables reading it observe the change.
 */
object KinoHubLaunch {
    val pendingHero: MutableState<Boolean> = mutableStateOf(false)

    fun requestHero() { pendingHero.value = true }
}
