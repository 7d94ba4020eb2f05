/*
 * Defines the handwritten-style font families the app can show, pairs each with a lookup key, a
 * display name and a description in one ordered list, and turns a stored key back into a font.
 * Unknown keys fall back to the zhucaidan entry, which is also the default of the composition
 * local holding the current key, so lookups and defaults agree. Material typography roles are
 * filled from InkTextStyles.
 */
package com.bravalin.insaitjoyball.zhutian.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.bravalin.insaitjoyball.zhutian.R

// 水墨意境排版 — 仙侠水墨风内容层字体

// 竹才丹 — 毛笔手写，古拙有韵
val ZhuCaiDanFontFamily = FontFamily(
    Font(R.font.zhucaidan, FontWeight.Normal),
    Font(R.font.zhucaidan, FontWeight.Bold),
    Font(R.font.zhucaidan, FontWeight.SemiBold),
    Font(R.font.zhucaidan, FontWeight.Medium),
    Font(R.font.zhucaidan, FontWeight.Light)
)

// 马山正 — 正楷书法，端庄大气
val MaShanZhengFontFamily = FontFamily(
    Font(R.font.mashanzheng, FontWeight.Normal)
)

// 庆科黄油 — 粗犷有力，个性张扬
val ZCoolQingKeFontFamily = FontFamily(
    Font(R.font.zcoolqingke, FontWeight.Normal)
)

// 毛草书 — 飘逸草书，仙风道骨
val LiuMaoCaoFontFamily = FontFamily(
    Font(R.font.liumaocao, FontWeight.Normal)
)

// 龙藏体 — 古朴端庄，沉稳厚重
val LongCangFontFamily = FontFamily(
    Font(R.font.longcang, FontWeight.Normal)
)

// 小薇体 — 清秀雅致，温润如玉
val ZCoolXiaoWeiFontFamily = FontFamily(
    Font(R.font.zcoolxiaowei, FontWeight.Normal)
)

// ============================================================
// 可选字体列表
// ============================================================
val availableFonts = listOf(
    GameFont("zhucaidan", "竹才丹", "毛笔手写，古拙有韵", ZhuCaiDanFontFamily),
    GameFont("mashanzheng", "马山正", "正楷书法，端庄大气", MaShanZhengFontFamily),
    GameFont("zcoolqingke", "庆科黄油", "粗犷有力，个性张扬", ZCoolQingKeFontFamily),
    GameFont("liumaocao", "毛草书", "飘逸草书，仙风道骨", LiuMaoCaoFontFamily),
    GameFont("longcang", "龙藏体", "古朴端庄，沉稳厚重", LongCangFontFamily),
    GameFont("zcoolxiaowei", "小薇体", "清秀雅致，温润如玉", ZCoolXiaoWeiFontFamily),
    GameFont("system", "系统默认", "无衬线标准字体", FontFamily.Default)
)

/**
 * Matches the key exactly; an unknown key such as "kaiti" yields the list's first entry,
 * zhucaidan, so a GameFont is always returned.
 */
fun gameFontByKey(key: String): GameFont =
    availableFonts.firstOrNull { it.key == key } ?: availableFonts.first()

/**
 * Same lookup but returns only the family; it falls back to ZhuCaiDanFontFamily directly, which
 * agrees with gameFontByKey only while zhucaidan stays first in the list.
 */
fun fontByKey(key: String): FontFamily =
    availableFonts.firstOrNull { it.key == key }?.fontFamily ?: ZhuCaiDanFontFamily

// 字体缩放倍率
val LocalFontScale = compositionLocalOf { 1f }

// 当前字体 key
val LocalFontKey = compositionLocalOf { "zhucaidan" }

/**
 * Only eight roles are set here; the display, headline and labelMedium roles keep the Material3
 * defaults.
 */
val InkTypography = Typography(
    titleLarge = InkTextStyles.titleLarge,
    titleMedium = InkTextStyles.titleMedium,
    titleSmall = InkTextStyles.titleSmall,
    bodyLarge = InkTextStyles.bodyLarge,
    bodyMedium = InkTextStyles.bodyMedium,
    bodySmall = InkTextStyles.bodySmall,
    labelLarge = InkTextStyles.labelLarge,
    labelSmall = InkTextStyles.labelSmall
)
