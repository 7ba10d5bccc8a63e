package com.sysalin.tv.ui.screens.settings;

/**
 * Declares nothing of its own; every member comes from ClearCwCacheEntryPoint.
 */
public interface HiltWrapper_ClearCwCacheEntryPoint extends ClearCwCacheEntryPoint {
}
