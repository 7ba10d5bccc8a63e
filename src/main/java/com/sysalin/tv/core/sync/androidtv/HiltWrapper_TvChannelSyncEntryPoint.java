package com.sysalin.tv.core.sync.androidtv;

/**
 * Declares nothing of its own; every member comes from TvChannelSyncEntryPoint.
 */
public interface HiltWrapper_TvChannelSyncEntryPoint extends TvChannelSyncEntryPoint {
}
