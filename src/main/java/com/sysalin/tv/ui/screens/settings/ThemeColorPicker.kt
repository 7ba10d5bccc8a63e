/*
 * Renders a custom theme color picker for a TV settings screen: a row of fixed color swatches,
 * then hue, saturation and brightness sliders driven by the D-pad. Colors go in and out as 24-bit
 * RGB ints with the alpha byte masked off. ThemeColorPicker keeps a local HSV array and rebuilds
 * it from color only when an outside change arrives, so moving one slider does not disturb the
 * others. Each slider move turns the HSV array back into RGB and passes it to onColorChanged,
 * while a swatch click passes the swatch value directly. ColorChannelSlider turns left/right key
 * presses and accessibility setProgress calls into integers clamped to 0..maximum.
 */
package com.sysalin.tv.ui.screens.settings

import android.graphics.Color as AndroidColor
import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.formatHexColor
import com.sysalin.tv.ui.theme.SysalinTheme
import kotlin.math.roundToInt

/**
 * Each swatch is stored as RGB without alpha, because the and with 0xFFFFFF drops the top byte;
 * this is the form ThemeColorPicker emits and compares against color.
 */
private val colorSwatches = listOf(
    0xFFFF6B6B.toInt().and(0xFFFFFF),
    0xFFFFB37A.toInt().and(0xFFFFFF),
    0xFFFFD45C.toInt().and(0xFFFFFF),
    0xFF22D37C.toInt().and(0xFFFFFF),
    0xFF4DE3FF.toInt().and(0xFFFFFF),
    0xFF3185F5.toInt().and(0xFFFFFF),
    0xFFB75AFF.toInt().and(0xFFFFFF),
    0xFFEC70A9.toInt().and(0xFFFFFF),
    0xFFFFFFFF.toInt().and(0xFFFFFF),
)

@Composable
fun ThemeColorPicker(
    color: Int,
    colorIndex: Int,
    onColorChanged: (Int) -> Unit,
    firstSwatchFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // Keyed on colorIndex, so switching to another color slot resets the HSV copy and the last
    // emitted value. color is not a key, so the parent echoing back the picker's own output does
    // not reset hsv.
    var hsv by remember(colorIndex) { mutableStateOf(color.toHsv()) }
    // Holds the value the picker last sent upward, so the effect below can tell an echo of its own
    // change from an outside one such as a swatch click.
    var emittedColor by remember(colorIndex) { mutableStateOf(color) }

    // HSV is re-derived only when color differs from emittedColor, for example after a swatch
    // click or an outside reset. An echo of updateChannel's output is equal and is ignored, so the
    // round trip through RGB does not nudge the slider positions.
    LaunchedEffect(color, colorIndex) {
        if (color != emittedColor) {
            hsv = color.toHsv()
            emittedColor = color
        }
    }

    // Index 0 is hue in degrees, 1 is saturation and 2 is value, both 0..1. emittedColor is set
    // before notifying, so the recomposition that follows counts as an echo.
    fun updateChannel(index: Int, value: Float) {
        // copyOf gives the state a new array instance; changing the existing array in place would
        // leave the state reference the same, and no recomposition would follow.
        hsv = hsv.copyOf().also { values -> values[index] = value }
        emittedColor = Color.hsv(hsv[0], hsv[1], hsv[2]).toArgb() and 0xFFFFFF
        onColorChanged(emittedColor)
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .settingsOptionRow(firstSwatchFocusRequester),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            colorSwatches.forEachIndexed { index, swatch ->
                val colorLabel = stringResource(R.string.cd_color_swatch, formatHexColor(swatch))
                // Full alpha is OR-ed back because Compose's Color(Int) reads the top byte as
                // alpha; without it a masked swatch would draw fully transparent.
                val composeColor = Color(0xFF000000.toInt().or(swatch))
                // A click reports the swatch value directly; the effect above then sees it as an
                // outside change and rebuilds HSV from it.
                Card(
                    onClick = { onColorChanged(swatch) },
                    modifier = Modifier
                        .size(30.dp)
                        .then(
                            if (index == 0) Modifier.focusRequester(firstSwatchFocusRequester)
                            else Modifier
                        )
                        .semantics(mergeDescendants = false) {
                            role = Role.RadioButton
                            // Selection needs an exact match of the RGB value, so a slider-made
                            // color that differs by even one bit leaves every swatch unselected.
                            selected = color == swatch
                            contentDescription = colorLabel
                        },
                    shape = CardDefaults.shape(CircleShape),
                    colors = CardDefaults.colors(
                        containerColor = composeColor,
                        focusedContainerColor = composeColor,
                    ),
                    border = CardDefaults.border(
                        focusedBorder = Border(
                            border = BorderStroke(2.dp, Color.White),
                            shape = CircleShape,
                        ),
                    ),
                    scale = CardDefaults.scale(focusedScale = 1.15f, pressedScale = 1f),
                ) {}
            }
        }

        val hueTitle = stringResource(R.string.custom_theme_hue)
        // Hue is shown and stepped in whole degrees, so 181.6 displays and steps from 182.
        val hueValue = hsv[0].roundToInt()
        val hueLabel = "${hsv[0].roundToInt()}°"
        // Seven stops at 0, 60, … 360 degrees, so the bar starts and ends on red. It is remembered
        // without keys because it never depends on state.
        val hueBrush = remember {
            Brush.horizontalGradient((0..6).map { Color.hsv(it * 60f, 1f, 1f) })
        }
        // With step 3, each press moves hue 3 degrees (9 once a key is held past six repeats), so
        // crossing 0..359 takes about 120 presses instead of 360.
        ColorChannelSlider(
            title = hueTitle,
            value = hueValue,
            maximum = 359,
            valueLabel = hueLabel,
            brush = hueBrush,
            step = 3,
            onValueChange = { updateChannel(0, it.toFloat()) },
        )

        val saturationTitle = stringResource(R.string.custom_theme_saturation)
        // Saturation and brightness are shown as whole percents and mapped back by dividing by
        // 100. For example, 0.456 shows as 46, and one press right sets 0.47.
        val saturationValue = (hsv[1] * 100f).roundToInt()
        val saturationLabel = "${(hsv[1] * 100f).roundToInt()}%"
        // Runs from white to the current hue at full saturation. It is rebuilt on every
        // recomposition so it follows the hue slider.
        val saturationBrush = Brush.horizontalGradient(listOf(Color.White, Color.hsv(hsv[0], 1f, 1f)))
        ColorChannelSlider(
            title = saturationTitle,
            value = saturationValue,
            maximum = 100,
            valueLabel = saturationLabel,
            brush = saturationBrush,
            onValueChange = { updateChannel(1, it / 100f) },
        )

        val brightnessTitle = stringResource(R.string.custom_theme_brightness)
        val brightnessValue = (hsv[2] * 100f).roundToInt()
        val brightnessLabel = "${(hsv[2] * 100f).roundToInt()}%"
        // Runs from black to the current hue and saturation at full brightness.
        val brightnessBrush = Brush.horizontalGradient(listOf(Color.Black, Color.hsv(hsv[0], hsv[1], 1f)))
        ColorChannelSlider(
            title = brightnessTitle,
            value = brightnessValue,
            maximum = 100,
            valueLabel = brightnessLabel,
            brush = brightnessBrush,
            onValueChange = { updateChannel(2, it / 100f) },
        )
    }
}

/**
 * The caller fully controls the value. The slider only reports new integers through onValueChange
 * and redraws when the caller passes the new value back. The empty onClick still makes the Card
 * focusable.
 */
@Composable
private fun ColorChannelSlider(
    title: String,
    value: Int,
    maximum: Int,
    valueLabel: String,
    brush: Brush,
    onValueChange: (Int) -> Unit,
    step: Int = 1,
) {
    val shape = RoundedCornerShape(10.dp)
    Card(
        onClick = {},
        modifier = Modifier
            .fillMaxWidth()
            .onPreviewKeyEvent { event ->
                val native = event.nativeKeyEvent
                // Only left and right are handled; any other key returns false, so up and down
                // still move focus between rows.
                val direction = when (native.keyCode) {
                    AndroidKeyEvent.KEYCODE_DPAD_LEFT -> -1
                    AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> 1
                    else -> return@onPreviewKeyEvent false
                }
                // Left and right are consumed on both down and up, but only ACTION_DOWN changes
                // the value. Focus therefore never leaves the slider sideways, and each press
                // moves it once.
                if (native.action == AndroidKeyEvent.ACTION_DOWN) {
                    // Held keys move faster after a few repeats
                    val delta = if (native.repeatCount > 6) step * 3 else step
                    // The result is clamped to the range. At hue 358 with step 3, a right press
                    // gives 361, which is clamped to 359; a left press at 0 stays at 0.
                    onValueChange((value + direction * delta).coerceIn(0, maximum))
                }
                true
            }
            .semantics(mergeDescendants = false) {
                contentDescription = title
                // Gives accessibility services the current value and range. setProgress lets them
                // set a value directly, rounded and clamped the same way as key input.
                progressBarRangeInfo = androidx.compose.ui.semantics.ProgressBarRangeInfo(
                    current = value.toFloat(),
                    range = 0f..maximum.toFloat(),
                )
                setProgress { target ->
                    onValueChange(target.roundToInt().coerceIn(0, maximum))
                    true
                }
            },
        shape = CardDefaults.shape(shape),
        colors = CardDefaults.colors(
            containerColor = SysalinTheme.colors.background,
            focusedContainerColor = SysalinTheme.colors.background,
        ),
        border = CardDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(2.dp, Color.White),
                shape = shape,
            ),
        ),
        scale = CardDefaults.scale(focusedScale = 1f, pressedScale = 1f),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.labelMedium,
                    color = SysalinTheme.colors.textPrimary,
                )
                Text(
                    text = valueLabel,
                    style = MaterialTheme.typography.labelSmall,
                    color = SysalinTheme.colors.textSecondary,
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .drawWithContent {
                        // The thumb is drawn after the content, so it sits on top of the gradient.
                        // Because this modifier comes before clip, the 6dp thumb is not cut to the
                        // 8dp bar height.
                        drawContent()
                        val thumbRadius = 6.dp.toPx()
                        // The thumb centre moves between thumbRadius and width minus thumbRadius,
                        // so the circle stays inside the bar. For example, with width 300px,
                        // radius 12px and value 50 of 100, x = 12 + 276 × 0.5 = 150.
                        val progress = value.toFloat() / maximum
                        val thumbX = thumbRadius + (size.width - thumbRadius * 2) * progress
                        val thumbY = size.height / 2
                        // A slightly larger translucent black circle behind the white thumb acts
                        // as an outline, so the thumb stays visible over the white end of the
                        // saturation bar.
                        drawCircle(
                            color = Color.Black.copy(alpha = 0.60f),
                            radius = thumbRadius + 1.dp.toPx(),
                            center = Offset(thumbX, thumbY),
                        )
                        drawCircle(
                            color = Color.White,
                            radius = thumbRadius,
                            center = Offset(thumbX, thumbY),
                        )
                    }
                    .clip(CircleShape)
                    .background(brush),
            )
        }
    }
}

/**
 * Full alpha is forced on before Android's colorToHSV fills the array with hue 0..360, saturation
 * 0..1 and value 0..1.
 */
private fun Int.toHsv(): FloatArray = FloatArray(3).also {
    AndroidColor.colorToHSV(0xFF000000.toInt() or this, it)
}
