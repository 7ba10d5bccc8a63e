/*
 * Flow collector that wraps each incoming experience mode in AddonExperienceModeState.Loaded and
 * passes it on, suspending until the downstream collector accepts it.
 */
package com.sysalin.tv.ui.screens.addon

import com.sysalin.tv.domain.model.ExperienceMode

class AddonExperienceModeMapCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<AddonExperienceModeState>,
) : kotlinx.coroutines.flow.FlowCollector<ExperienceMode> {
    override suspend fun emit(value: ExperienceMode) {
        collector.emit(AddonExperienceModeState.Loaded(value))
    }
}
