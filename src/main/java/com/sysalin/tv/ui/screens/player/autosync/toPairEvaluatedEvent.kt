package com.sysalin.tv.ui.screens.player.autosync

/** Tag an evaluation result with the id of its scheduler job. */
internal fun AutomaticSubtitleSync.CompletedPairEvaluation.toPairEvaluatedEvent(
    jobId: Int
): AutomaticSubtitleSync.SchedulerEvent = AutomaticSubtitleSync.SchedulerEvent.PairEvaluated(jobId, this)
