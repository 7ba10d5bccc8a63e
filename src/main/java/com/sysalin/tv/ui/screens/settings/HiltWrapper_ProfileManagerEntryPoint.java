package com.sysalin.tv.ui.screens.settings;

/**
 * Declares nothing of its own; every member comes from ProfileManagerEntryPoint.
 */
public interface HiltWrapper_ProfileManagerEntryPoint extends ProfileManagerEntryPoint {
}
