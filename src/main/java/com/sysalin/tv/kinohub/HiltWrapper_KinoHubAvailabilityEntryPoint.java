package com.sysalin.tv.kinohub;

/**
 * Inherits KinoHubAvailabilityEntryPoint unchanged, adding no methods of its own.
 */
public interface HiltWrapper_KinoHubAvailabilityEntryPoint extends KinoHubAvailabilityEntryPoint {
}
