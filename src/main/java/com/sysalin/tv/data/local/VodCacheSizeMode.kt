package com.sysalin.tv.data.local

/** Whether the on-disk video cache sizes itself or uses the size the user set. */
enum class VodCacheSizeMode {
    AUTO,
    MANUAL,
}
