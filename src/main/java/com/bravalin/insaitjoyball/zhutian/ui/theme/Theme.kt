/*
 * Wraps app content in MaterialTheme with one of two fixed color schemes, chosen by the dark flag.
 * On each composition it first reads font scale, font key and color preset from the config objects
 * and writes them into InkTextStyles and InkColors, before content reads them. It then tints the
 * status bar to match the scheme's background and provides the scale and key through composition
 * locals.
 */
package com.bravalin.insaitjoyball.zhutian.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val InkBlack = Color(0xFF1A1A2E)
private val InkDarkGray = Color(0xFF16213E)
private val InkGold = Color(0xFFD4A574)
private val InkLightGold = Color(0xFFE8D5B7)
private val InkRed = Color(0xFF8B0000)
private val InkBlue = Color(0xFF0F3460)
private val InkWhite = Color(0xFFF5F0E8)
private val InkPaper = Color(0xFFFDF6E3)

private val DarkColorScheme = darkColorScheme(
    primary = InkGold,
    onPrimary = InkBlack,
    secondary = InkLightGold,
    onSecondary = InkBlack,
    tertiary = InkRed,
    background = InkBlack,
    onBackground = InkWhite,
    surface = InkDarkGray,
    onSurface = InkWhite,
    surfaceVariant = InkBlue,
    onSurfaceVariant = InkLightGold,
    outline = InkGold.copy(alpha = 0.5f)
)

private val LightColorScheme = lightColorScheme(
    primary = InkBlue,
    onPrimary = InkWhite,
    secondary = InkGold,
    onSecondary = InkBlack,
    tertiary = InkRed,
    background = InkPaper,
    onBackground = InkBlack,
    surface = InkWhite,
    onSurface = InkBlack,
    surfaceVariant = InkLightGold.copy(alpha = 0.3f),
    onSurfaceVariant = InkBlue,
    outline = InkGold.copy(alpha = 0.5f)
)

@Composable
fun InkTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    val context = LocalContext.current

    // 读取全局字体缩放、字体选择和配色预设
    val fontScale = FontScaleConfig.getScale(context).coerceIn(0.8f, 1.5f)
    val fontKey = FontScaleConfig.getFontKey(context)
    // The scale was clamped first, so a stored 2.0 reaches the text styles as 1.5 and a stored 0.5
    // as 0.8.
    InkTextStyles.applySettings(fontScale, fontKey)
    val preset = colorPresetByKey(ColorConfig.getPresetKey(context))
    InkColors.applyPreset(preset)

    val view = LocalView.current
    // In edit mode, such as a layout preview, the view context may not be an Activity, so the cast
    // below is skipped.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the window is changed only once
        // this composition is applied.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.background.toArgb()
            // Set to true for the light scheme, so the system draws dark icons over the light
            // background.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }

    // Descendants get the same clamped scale and key here as the ones written into InkTextStyles.
    CompositionLocalProvider(
        LocalFontScale provides fontScale,
        LocalFontKey provides fontKey
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = InkTypography,
            content = content
        )
    }
}
