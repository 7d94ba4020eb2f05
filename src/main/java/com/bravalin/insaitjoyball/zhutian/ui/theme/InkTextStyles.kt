/*
 * Builds the app's text styles from a shared font scale and font key, both kept as Compose state.
 * InkTheme pushes both values through applySettings on each composition. Every style is a getter
 * that creates a new TextStyle on each read, multiplying its base sizes by fontScale and resolving
 * the family with fontByKey, so every read reflects the latest settings.
 */
package com.bravalin.insaitjoyball.zhutian.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// 扩展文字样式（支持全局字体缩放 + 自定义字体，通过 object 实现动态化）
object InkTextStyles {
    // 当前缩放比例，由 InkTheme() Composable 每次重组时同步
    var fontScale by mutableStateOf(1.0f)
    // 当前字体 key，由 InkTheme() Composable 每次重组时同步
    var fontKey by mutableStateOf("zhucaidan")

    /** 由 InkTheme() 调用，同步当前字号缩放和字体选择 */
    fun applySettings(scale: Float, key: String) {
        fontScale = scale
        fontKey = key
    }

    /** @Deprecated 旧版兼容，useDefault=true → "system"，false → "zhucaidan" */
    @Deprecated("改用 applySettings(scale, fontKey)")
    fun applySettings(scale: Float, useDefault: Boolean) {
        fontScale = scale
        fontKey = if (useDefault) "system" else "zhucaidan"
    }

    /**
     * Multiplies a base size given in sp: at fontScale 1.2, a base of 24 gives 28.8 sp. No
     * clamping happens here; InkTheme clamps the value before setting it.
     */
    private fun scaled(base: Float) = base * fontScale
    /**
     * Resolved again on every style read, so a new fontKey takes effect at the next read.
     */
    private fun getFontFamily() = fontByKey(fontKey)

    // 大标题 - 水墨标题字体（按配置缩放）
    val titleLarge: TextStyle get() = TextStyle(
        fontFamily = getFontFamily(),
        fontWeight = FontWeight.Bold,
        fontSize = scaled(24f).sp,
        letterSpacing = 2.sp
    )

    // 中标题
    val titleMedium: TextStyle get() = TextStyle(
        fontFamily = getFontFamily(),
        fontWeight = FontWeight.SemiBold,
        fontSize = scaled(20f).sp,
        letterSpacing = 1.sp
    )

    // 小标题
    val titleSmall: TextStyle get() = TextStyle(
        fontFamily = getFontFamily(),
        fontWeight = FontWeight.Medium,
        fontSize = scaled(18f).sp,
        letterSpacing = 1.sp
    )

    // 正文
    val bodyLarge: TextStyle get() = TextStyle(
        fontFamily = getFontFamily(),
        fontSize = scaled(16f).sp,
        lineHeight = scaled(24f).sp
    )

    /**
     * Line height scales by the same factor as font size, so the 14 to 20 ratio holds at any
     * scale.
     */
    val bodyMedium: TextStyle get() = TextStyle(
        fontFamily = getFontFamily(),
        fontSize = scaled(14f).sp,
        lineHeight = scaled(20f).sp
    )

    val bodySmall: TextStyle get() = TextStyle(
        fontFamily = getFontFamily(),
        fontSize = scaled(12f).sp,
        lineHeight = scaled(18f).sp
    )

    // 标签
    val labelLarge: TextStyle get() = TextStyle(
        fontFamily = getFontFamily(),
        fontSize = scaled(14f).sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.5.sp
    )

    val labelMedium: TextStyle get() = TextStyle(
        fontFamily = getFontFamily(),
        fontSize = scaled(13f).sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.5.sp
    )

    /**
     * As in every style here, letter spacing is a fixed sp value and does not follow fontScale.
     */
    val labelSmall: TextStyle get() = TextStyle(
        fontFamily = getFontFamily(),
        fontSize = scaled(12f).sp,
        letterSpacing = 0.5.sp
    )
}
