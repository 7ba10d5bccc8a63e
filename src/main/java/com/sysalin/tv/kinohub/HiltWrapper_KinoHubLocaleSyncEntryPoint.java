package com.sysalin.tv.kinohub;

/**
 * Inherits KinoHubLocaleSyncEntryPoint unchanged, adding no methods of its own.
 */
public interface HiltWrapper_KinoHubLocaleSyncEntryPoint extends KinoHubLocaleSyncEntryPoint {
}
