package com.sysalin.tv.domain.model

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app-wide episode shuffle: one instance shared by Home, the detail screen and playback, so
 * they all see the same shuffle.
 */
@Singleton
class EpisodeShuffle @Inject constructor()
