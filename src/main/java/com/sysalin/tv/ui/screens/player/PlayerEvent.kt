package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.Subtitle
import com.sysalin.tv.domain.model.Video

/** What the player screen asks of its view model. */
sealed class PlayerEvent {
    data object OnPlayPause : PlayerEvent()
    data object OnToggleControls : PlayerEvent()
    data object OnDismissPauseOverlay : PlayerEvent()
    data object OnCommitPreviewSeek : PlayerEvent()
    data object OnShowMoreDialog : PlayerEvent()
    data object OnShowStreamInfo : PlayerEvent()
    data object OnDismissStreamInfo : PlayerEvent()
    data object OnShowSubtitleTimingDialog : PlayerEvent()
    data object OnShowSourcesPanel : PlayerEvent()
    data object OnShowEpisodesPanel : PlayerEvent()
    data object OnShowAudioOverlay : PlayerEvent()
    data object OnShowSubtitleOverlay : PlayerEvent()
    data object OnShowSubtitleDelayOverlay : PlayerEvent()
    data object OnShowSpeedDialog : PlayerEvent()
    data object OnShowChaptersPanel : PlayerEvent()
    data object OnTogglePlayerStats : PlayerEvent()
    data object OnDismissPanels : PlayerEvent()
    data object OnRetry : PlayerEvent()
    data object OnReportPlaybackIssue : PlayerEvent()
    data object OnRefreshSources : PlayerEvent()
    data class OnPreviewSeekBy(val deltaMs: Long) : PlayerEvent()
    data class OnSeekBy(val deltaMs: Long) : PlayerEvent()
    data class OnSeekTo(val positionMs: Long) : PlayerEvent()
    data class OnSkipChapter(val next: Boolean) : PlayerEvent()
    data class OnSkipInterval(val endMs: Long) : PlayerEvent()
    data class OnSetPlaybackSpeed(val speed: Float) : PlayerEvent()
    data class OnAdjustSubtitleDelay(val deltaMs: Int) : PlayerEvent()
    data class OnResetSubtitleDelay(val delayMs: Int = 0) : PlayerEvent()
    data class OnSelectStream(val stream: Stream) : PlayerEvent()
    data class OnSelectAudioTrack(val track: TrackInfo) : PlayerEvent()
    data class OnSelectInternalSubtitle(val track: TrackInfo?) : PlayerEvent()
    data class OnSelectAddonSubtitle(val subtitle: Subtitle?) : PlayerEvent()
    data class OnSelectEpisode(val video: Video) : PlayerEvent()
    data class OnSourceAddonFilterSelected(val addonName: String?) : PlayerEvent()
    data class OnSetSubtitleFont(val fontId: String) : PlayerEvent()
    data class OnSetSubtitleBackgroundColor(val color: Int) : PlayerEvent()
    data class OnSetSubtitleBackgroundRadius(val radius: Int) : PlayerEvent()
    data class OnSetSubtitleShadowEnabled(val enabled: Boolean) : PlayerEvent()
    data class OnSetSubtitleShadowOpacity(val opacity: Int) : PlayerEvent()
    data class OnSetSubtitleShadowSize(val size: Int) : PlayerEvent()
}
