package com.bravalin.insaitjoyball.zhutian.ui.theme

import androidx.compose.ui.text.font.FontFamily

// ─── 字体预设 ─────────────────────────────────────────────────────────────────

data class GameFont(
    val key: String,
    val label: String,
    val description: String,
    val fontFamily: FontFamily
)
