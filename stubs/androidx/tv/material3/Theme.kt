// Stand-in for androidx.tv:tv-material (package androidx.tv.material3), which no reachable
// registry serves. Written from this app's call sites only: theme access, the content colour and
// text style locals, and the opt-in marker the app uses.
package androidx.tv.material3

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.material3.contentColorFor as m3ContentColorFor
import androidx.compose.material3.surfaceColorAtElevation as m3SurfaceColorAtElevation

/** Marks the app's code written against the experimental TV API. */
@RequiresOptIn(
    message = "This TV Material API is experimental.",
    level = RequiresOptIn.Level.WARNING,
)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalTvMaterial3Api

/**
 * Theme values. They are read from the Compose material3 theme, so a material3 MaterialTheme
 * set up by the app reaches the TV components and the app's reads alike.
 */
object MaterialTheme {
    val colorScheme: ColorScheme
        @Composable @ReadOnlyComposable
        get() = androidx.compose.material3.MaterialTheme.colorScheme

    val typography: Typography
        @Composable @ReadOnlyComposable
        get() = androidx.compose.material3.MaterialTheme.typography

    val shapes: Shapes
        @Composable @ReadOnlyComposable
        get() = androidx.compose.material3.MaterialTheme.shapes
}

/** Colour for content (Text, Icon) drawn on the current container; shared with material3. */
val LocalContentColor: ProvidableCompositionLocal<Color> = androidx.compose.material3.LocalContentColor

/** Base style of Text; shared with material3. */
val LocalTextStyle: ProvidableCompositionLocal<TextStyle> = androidx.compose.material3.LocalTextStyle

/** The "on" colour matching a container colour of the theme, else the current content colour. */
@Composable
@ReadOnlyComposable
fun contentColorFor(backgroundColor: Color): Color = m3ContentColorFor(backgroundColor)

/** The surface colour tinted for the given elevation. */
fun ColorScheme.surfaceColorAtElevation(elevation: Dp): Color = m3SurfaceColorAtElevation(elevation)
