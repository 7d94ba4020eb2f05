/*
 * Defines the eight colour themes the UI can switch between, each pairing two paper (background)
 * shades with three ink (text) shades under a string key, and resolves a saved key back to a
 * theme. List order matters: the first entry, "xuanpaper", is the fallback for any key that is not
 * found. That key is also the default that ColorConfig.getPresetKey returns, so a fresh install
 * and an unknown key both land on the same theme.
 */
package com.bravalin.insaitjoyball.zhutian.ui.theme

import androidx.compose.ui.graphics.Color

// ─── 颜色预设 ─────────────────────────────────────────────────────────────────

val availableColorPresets: List<ColorPreset> = listOf(
    ColorPreset(
        key = "xuanpaper",
        label = "宣纸墨色",
        description = "经典宣纸，古朴雅致",
        paper = Color(0xFFF5F0E8),
        paperDark = Color(0xFFE8E0D0),
        ink = Color(0xFF2C2C2C),
        inkLight = Color(0xFF5C4F3C),
        inkFaint = Color(0xFF6B5B4B)
    ),
    ColorPreset(
        key = "night",
        label = "夜色玄墨",
        description = "暗夜深沉，护眼之选",
        paper = Color(0xFF1A1A2E),
        paperDark = Color(0xFF16213E),
        ink = Color(0xFFE8D5B7),
        inkLight = Color(0xFFB8A88A),
        inkFaint = Color(0xFF8A7A6A)
    ),
    ColorPreset(
        key = "amber",
        label = "琥珀古卷",
        description = "暖黄古卷，温润如玉",
        paper = Color(0xFFF0E0C0),
        paperDark = Color(0xFFE0D0A8),
        ink = Color(0xFF3C2415),
        inkLight = Color(0xFF6B4F3C),
        inkFaint = Color(0xFF8B7355)
    ),
    ColorPreset(
        key = "jade",
        label = "翠竹清风",
        description = "翠色清幽，心旷神怡",
        paper = Color(0xFFE4EFE4),
        paperDark = Color(0xFFD0E0D0),
        ink = Color(0xFF1A3A1A),
        inkLight = Color(0xFF3C5F3C),
        inkFaint = Color(0xFF5B7B5B)
    ),
    ColorPreset(
        key = "ice",
        label = "冰晶寒霜",
        description = "寒冰清冽，冷峻出尘",
        paper = Color(0xFFE0E8F0),
        paperDark = Color(0xFFC8D8E8),
        ink = Color(0xFF1A2A3A),
        inkLight = Color(0xFF3C5A6B),
        inkFaint = Color(0xFF5B7A8B)
    ),
    ColorPreset(
        key = "purple",
        label = "紫气东来",
        description = "紫雾缥缈，仙韵悠长",
        paper = Color(0xFFF0E8F0),
        paperDark = Color(0xFFE0D0E0),
        ink = Color(0xFF2A1A3A),
        inkLight = Color(0xFF5C3C6B),
        inkFaint = Color(0xFF7B5B8B)
    ),
    ColorPreset(
        key = "cinnabar",
        label = "朱砂丹书",
        description = "朱砂赤色，热烈奔放",
        paper = Color(0xFFF5E8E0),
        paperDark = Color(0xFFE8D0C0),
        ink = Color(0xFF3A1A1A),
        inkLight = Color(0xFF6B3C3C),
        inkFaint = Color(0xFF8B5B5B)
    ),
    ColorPreset(
        key = "blue",
        label = "青天碧海",
        description = "碧海青天，辽阔深远",
        paper = Color(0xFFE0F0F0),
        paperDark = Color(0xFFC8E0E0),
        ink = Color(0xFF1A2A2A),
        inkLight = Color(0xFF3C5A5A),
        inkFaint = Color(0xFF5B7A7A)
    )
)

/**
 * Matching is exact and case-sensitive, and if two presets ever shared a key, the earlier one
 * would win. An unknown, outdated or empty key returns the first preset instead of throwing, so a
 * stale saved value is harmless. For example, "night" yields the second preset, while "sepia"
 * yields "xuanpaper". first() cannot throw here because the list is a fixed, non-empty literal.
 */
fun colorPresetByKey(key: String): ColorPreset =
    availableColorPresets.firstOrNull { it.key == key } ?: availableColorPresets.first()
