/*
 * Bridges an ExperienceMode flow to a downstream ExperienceModeLoadState collector, wrapping each
 * mode as a load state.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.domain.model.ExperienceMode

import kotlinx.coroutines.flow.FlowCollector

/** Emits a [ExperienceModeLoadState.Loaded] for each experience mode value. */
internal class SettingsExperienceModeCollector(
    private val collector: FlowCollector<ExperienceModeLoadState>,
) : FlowCollector<ExperienceMode> {
    override suspend fun emit(value: ExperienceMode) {
        // The emit is awaited in sequence, so states keep the order in which the modes arrived.
        collector.emit(ExperienceModeLoadState.Loaded(value))
    }
}
