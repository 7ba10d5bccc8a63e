package com.sysalin.tv.ui.screens.player.autosync

/** Wrap a loaded subtitle and its URL in a candidate-load scheduler event. */
internal fun toCandidateLoadedEvent(
    url: String,
    subtitle: AutomaticSubtitleSync.LoadedSubtitle
): AutomaticSubtitleSync.SchedulerEvent =
    AutomaticSubtitleSync.SchedulerEvent.CandidateLoaded(url, subtitle)
