/*
 * Shuts an engine down, logging rather than rethrowing any Exception from the shutdown so that
 * callers can carry on.
 */
package com.sysalin.tv.core.torrent

import android.util.Log

import com.sysalin.engine.SysalinEngine

internal suspend fun closeEngine(target: SysalinEngine) {
    try {
        target.shutdown()
    } catch (error: Exception) {
        Log.w("TorrentService", "Error shutting down Sysalin Engine", error)
    }
}
