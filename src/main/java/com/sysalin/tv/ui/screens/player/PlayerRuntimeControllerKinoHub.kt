package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.kinohub.KinoHubStreamInfo

/** Язык версии — из дескрипции выбранного стрима. */
internal fun PlayerRuntimeController.kinohubVersionAudioLanguage(): String? =
    KinoHubStreamInfo.versionAudioLanguage(currentStreamDescription)
