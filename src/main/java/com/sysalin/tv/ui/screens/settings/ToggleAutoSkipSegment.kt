/*
 * Flips one segment type's auto-skip flag: the caller passes its current checked state, and the
 * negation is stored, so true becomes false.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.local.AutoSkipSegmentType

suspend fun PlaybackSettingsViewModel.toggleAutoSkipSegment(segment: AutoSkipSegmentType, checked: Boolean) {
                                                    setAutoSkipSegmentTypeEnabled(segment, !checked)
                                                }
