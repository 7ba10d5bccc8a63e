/*
 * Plain colour constants with no logic. Palettes and a few callers refer to them by name, so
 * renaming or changing one affects every theme that uses it.
 */
package com.sysalin.tv.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Raw colour scale the palettes and the few direct callers draw from. Lower numbers are lighter.
 */
object SysalinPrimitives {
    /**
     * Also the fixed textPrimary and focusContent in toSysalinColors, and the colour
     * secondaryVariant is blended towards.
     */
    val white = Color(0xFFFFFFFF)

    val neutral100 = Color(0xFFF5F5F5)
    val neutral200 = Color(0xFFE5E5E5)
    val neutral750 = Color(0xFF3F3F46)
    val neutral850 = Color(0xFF1F1F23)
    val neutral875 = Color(0xFF1A1A1E)
    val neutral900 = Color(0xFF151518)
    /**
     * Dark on-colour in several supporter palettes.
     */
    val neutral925 = Color(0xFF111113)

    val red300 = Color(0xFFFCA5A5)
    /**
     * red500 and red600 are ThemeColorPalette's default primary and secondary.
     */
    val red500 = Color(0xFFEF4444)
    val red600 = Color(0xFFDC2626)

    val blue300 = Color(0xFF93C5FD)
    val blue500 = Color(0xFF3B82F6)
    val blue700 = Color(0xFF1D4ED8)

    val violet300 = Color(0xFFC4B5FD)
    val violet500 = Color(0xFF8B5CF6)
    val violet700 = Color(0xFF6D28D9)

    val green300 = Color(0xFF86EFAC)
    /**
     * The fixed success colour in toSysalinColors.
     */
    val green500 = Color(0xFF22C55E)
    val green700 = Color(0xFF15803D)

    val amber300 = Color(0xFFFCD34D)
    /**
     * The fixed warning colour in toSysalinColors.
     */
    val amber500 = Color(0xFFF59E0B)
    val amber700 = Color(0xFFB45309)

    val rose300 = Color(0xFFFDA4AF)
    val rose500 = Color(0xFFF43F5E)
    val rose700 = Color(0xFFBE123C)
}
