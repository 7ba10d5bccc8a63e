package com.sysalin.tv.ui.screens.player

/** An audio output destination, flagged when it is Bluetooth or USB. */
data class AudioOutputRoute(
    val key: String,
    val label: String,
    val isBluetooth: Boolean,
    val isUsb: Boolean = false,
)
