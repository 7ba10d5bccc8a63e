package com.sysalin.tv.kinohub;

/**
 * Inherits KinoHubStreamsEntryPoint unchanged, adding no methods of its own.
 */
public interface HiltWrapper_KinoHubStreamsEntryPoint extends KinoHubStreamsEntryPoint {
}
