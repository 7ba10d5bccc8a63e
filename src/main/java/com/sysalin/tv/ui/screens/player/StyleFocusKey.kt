/*
 * Holds 26 string constants, each value the snake_case spelling of its name. All the values are
 * distinct, so any one can serve as a unique key.
 */
package com.sysalin.tv.ui.screens.player

/**
 * Being const val, these are compile-time constants, usable as when-branch labels and in other
 * constant expressions.
 */
object StyleFocusKey {
    const val FontDecrease = "font_decrease"
    const val FontIncrease = "font_increase"
    const val OpacityDecrease = "opacity_decrease"
    const val OpacityIncrease = "opacity_increase"
    const val TextColorPrefix = "text_color"
    const val BackgroundColorPrefix = "background_color"
    const val Bold = "bold"
    const val OutlineToggle = "outline_toggle"
    const val OutlineColorPrefix = "outline_color"
    /**
     * These differ from FontDecrease and FontIncrease in value, so the two pairs are never
     * interchangeable as keys.
     */
    const val FontSizeDecrease = "font_size_decrease"
    const val FontSizeIncrease = "font_size_increase"
    const val BackgroundOpacityDecrease = "background_opacity_decrease"
    const val BackgroundOpacityIncrease = "background_opacity_increase"
    const val ShadowToggle = "shadow_toggle"
    const val ShadowSizeDecrease = "shadow_size_decrease"
    const val ShadowSizeIncrease = "shadow_size_increase"
    const val ShadowOpacityDecrease = "shadow_opacity_decrease"
    const val ShadowOpacityIncrease = "shadow_opacity_increase"
    const val OffsetDecrease = "offset_decrease"
    const val OffsetIncrease = "offset_increase"
    const val Reset = "reset"
    const val DelaySet = "delay_set"
    const val RoundnessDecrease = "roundness_decrease"
    const val RoundnessIncrease = "roundness_increase"
    const val HdrBrightnessDecrease = "hdr_brightness_decrease"
    const val HdrBrightnessIncrease = "hdr_brightness_increase"
}
