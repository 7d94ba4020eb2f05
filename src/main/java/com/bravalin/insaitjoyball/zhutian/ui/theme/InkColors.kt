/*
 * Holds the app's palette in one singleton. The first five colors (paper and ink tones) are
 * Compose snapshot state that applyPreset overwrites from a ColorPreset, so composables reading
 * them recompose when the preset changes. The accent, element and realm colors are fixed vals.
 */
package com.bravalin.insaitjoyball.zhutian.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

// 水墨风主题配色（前五项可变，随用户配色预设切换）
object InkColors {
    /**
     * These defaults last only until applyPreset first runs. InkTheme calls it on every
     * composition, so the stored preset's colors replace them.
     */
    var paper by mutableStateOf(Color(0xFFF5F0E8))
    var paperDark by mutableStateOf(Color(0xFFE8E0D0))
    var ink by mutableStateOf(Color(0xFF2C2C2C))
    var inkLight by mutableStateOf(Color(0xFF5C4F3C))
    var inkFaint by mutableStateOf(Color(0xFF6B5B4B))

    /** 应用预设配色 */
    fun applyPreset(preset: ColorPreset) {
        paper = preset.paper
        paperDark = preset.paperDark
        ink = preset.ink
        inkLight = preset.inkLight
        inkFaint = preset.inkFaint
    }

    /**
     * The accent colors from here down are plain vals. No preset changes them, and reading them
     * never triggers recomposition.
     */
    val cinnabar = Color(0xFFC41E3A)
    val cinnabarLight = Color(0xFFE85D75)
    val gold = Color(0xFF8B5E3C)
    val goldDark = Color(0xFF6B4226)
    val jade = Color(0xFF7BA886)
    val azure = Color(0xFF5B8FA8)
    val purple = Color(0xFF8B5E8B)
    // 属性配色
    val wood = Color(0xFF8B7355)       // 木 - 褐色
    val fire = Color(0xFFE85530)       // 火 - 橙红
    val water = Color(0xFF4A7C8C)      // 水 - 青蓝
    val earth = Color(0xFF9C7A4A)      // 土 - 土黄
    val thunder = Color(0xFF9370DB)    // 雷 - 紫
    val ice = Color(0xFFB0E0E6)        // 冰 - 淡蓝
    val wind = Color(0xFF90EE90)       // 风 - 浅绿
    val metal = Color(0xFFC0C0C0)      // 金 - 银白
    // 境界配色
    val realmLianQi = Color(0xFF8B8B8B)   // 灰
    val realmZhuJi = Color(0xFF6EB5FF)    // 浅蓝
    val realmJinDan = Color(0xFF8B5E3C)   // 同 gold
    val realmYuanYing = Color(0xFF9370DB) // 紫
    val realmHuaShen = Color(0xFFFF6347)  // 番茄红
    val realmLianXu = Color(0xFF00CED1)   // 青绿
    val realmHeTi = Color(0xFFFF69B4)     // 粉
    val realmDaCheng = Color(0xFFFF4500)  // 橙红
    val realmDuJie = Color(0xFFDC143C)    // 深红
}
