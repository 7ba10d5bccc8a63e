package com.sysalin.tv.core.party

/** Playback action performed within a party. */
enum class PartyAction { Paused, Resumed, Seeked, Speed }
