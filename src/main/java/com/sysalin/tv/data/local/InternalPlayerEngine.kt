package com.sysalin.tv.data.local

/** The engine behind the built-in player. */
enum class InternalPlayerEngine {
    EXOPLAYER,
    MVP_PLAYER,
}
