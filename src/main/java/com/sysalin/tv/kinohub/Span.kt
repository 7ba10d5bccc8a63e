package com.sysalin.tv.kinohub

/** Spotlight segment: x position and width. */
internal data class Span(val x: Float, val w: Float)
