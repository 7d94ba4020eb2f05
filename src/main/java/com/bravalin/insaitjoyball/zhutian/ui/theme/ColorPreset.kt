package com.bravalin.insaitjoyball.zhutian.ui.theme

import androidx.compose.ui.graphics.Color

// ─── 颜色预设 ─────────────────────────────────────────────────────────────────

data class ColorPreset(
    val key: String,
    val label: String,
    val description: String,
    val paper: Color,
    val paperDark: Color,
    val ink: Color,
    val inkLight: Color,
    val inkFaint: Color
)
