/*
 * Renders Compose previews of the custom theme editors inside one shared dialog-like frame. Each
 * public preview picks sample colors and a title, then passes an editor composable to
 * ThemeEditorPreviewFrame, which applies the rose gold theme, a white focus ring and a size-capped
 * card. Change callbacks are empty lambdas, so edits are discarded and the sample colors never
 * change. The one exception is the mesh/solid toggle, whose state lives in
 * MemberThemeEditorPreview.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.AppTheme
import com.sysalin.tv.domain.model.CustomThemeColors
import com.sysalin.tv.ui.theme.LocalSysalinFocusRingStyle
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.theme.ThemeColors
import com.sysalin.tv.ui.theme.createFocusRingStyle
import kotlin.ranges.coerceAtLeast

@Preview
@Composable
fun CustomThemeEditorPreview() {
    // Starts from the default colors, so the editor opens in whichever mode isSolid reports for
    // them.
    MemberThemeEditorPreview(CustomThemeColors.default)
}

@Preview
@Composable
fun MemberCustomColorEditorPreview() {
    // Builds solid colors from the default's second color, which starts the toggle with mesh set
    // to false.
    MemberThemeEditorPreview(CustomThemeColors.solid(CustomThemeColors.default.second))
}

@Composable
private fun MemberThemeEditorPreview(colors: CustomThemeColors) {
    // Held in remembered state because the editor's toggle callback writes it back, and the
    // frame's title and subtitle are read from it on each recomposition.
    var mesh by remember { mutableStateOf(!colors.isSolid) }
    ThemeEditorPreviewFrame(
        title = stringResource(if (mesh) R.string.custom_theme_title else R.string.custom_theme_solid_title),
        subtitle = stringResource(if (mesh) R.string.custom_theme_subtitle else R.string.custom_theme_solid_subtitle),
        width = 840.dp,
    ) {
        // The two empty callbacks drop color edits. The last one stores the toggled mode, so
        // switching mode swaps the frame's strings between the mesh and solid variants.
        CustomThemeEditor(colors, mesh, {}, {}, { mesh = it })
    }
}

@Preview
@Composable
fun CustomColorEditorPreview() {
    ThemeEditorPreviewFrame(
        title = stringResource(R.string.custom_theme_solid_title),
        subtitle = stringResource(R.string.custom_theme_solid_subtitle),
        width = 840.dp,
    ) {
        // The callback is a no-op, so the preview always shows the default's second color.
        CustomColorEditor(CustomThemeColors.default.second) {}
    }
}

@Preview
@Composable
fun HexColorEditorPreview() {
    ThemeEditorPreviewFrame(
        title = stringResource(R.string.custom_theme_hex_title),
        subtitle = stringResource(R.string.custom_theme_hex_hint),
        width = 420.dp,
    ) {
        // Uses a narrower 420dp frame than the 840dp editors, with the hex hint as its subtitle.
        HexColorEditor(CustomThemeColors.default.second) {}
    }
}

/**
 * Shared card for every preview: the title, then the subtitle, then the given content, stacked
 * with 12dp gaps inside a fixed-width column.
 */
@Composable
private fun ThemeEditorPreviewFrame(
    title: String,
    subtitle: String,
    width: Dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    SysalinTheme(theme = AppTheme.ROSE_GOLD) {
        // Nested inside SysalinTheme, so this white focus ring style takes precedence over any
        // value the theme supplies for the same local.
        CompositionLocalProvider(
            LocalSysalinFocusRingStyle provides createFocusRingStyle(ThemeColors.White),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(SysalinTheme.colors.background),
                contentAlignment = Alignment.Center,
            ) {
                // Caps the card at the screen height minus the largest spacing, but never below
                // 320dp. With non-negative spacing, a 300dp-tall screen still gets a 320dp cap.
                val maxEditorHeight =
                    (LocalConfiguration.current.screenHeightDp.dp - SysalinTheme.spacing.xxxl)
                        .coerceAtLeast(320.dp)
                Column(
                    modifier = Modifier
                        .width(width)
                        .heightIn(max = maxEditorHeight)
                        .background(
                            SysalinTheme.colors.backgroundElevated,
                            RoundedCornerShape(SysalinTheme.radii.xl),
                        )
                        .border(
                            1.dp,
                            SysalinTheme.colors.border,
                            RoundedCornerShape(SysalinTheme.radii.xl),
                        )
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleLarge,
                        color = SysalinTheme.colors.textPrimary,
                    )
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.bodyMedium,
                        color = SysalinTheme.colors.textSecondary,
                    )
                    // Runs in the Column's scope, so the editor's items share the same 12dp
                    // spacing and height cap as the texts.
                    content()
                }
            }
        }
    }
}
