/*
 * Maps a battle score to one of six ranked tiers, each with a label, a score threshold and a
 * color.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.ui.graphics.Color
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

/**
 * 竞技场段位
 *
 * 段位根据对战积分划分，每个段位有独特的颜色和名称
 * 从青铜到宗师；青铜最低，宗师最高
 */
enum class ArenaRank(
    val label: String,
    val minScore: Int,
    val color: Color
) {
    BRONZE("青铜", 0, InkColors.inkFaint),
    SILVER("白银", 100, InkColors.azure),
    GOLD("黄金", 300, InkColors.earth),
    PLATINUM("铂金", 600, InkColors.purple),
    DIAMOND("钻石", 1000, InkColors.thunder),
    GRANDMASTER("宗师", 1500, InkColors.cinnabar);

    val order: Int get() = ordinal

    companion object {
        fun fromScore(score: Int): ArenaRank {
            // Relies on ascending minScore order: 450 meets BRONZE, SILVER and GOLD, so GOLD is
            // the last match; a negative score matches none and gets BRONZE.
            return entries.lastOrNull { score >= it.minScore } ?: BRONZE
        }
    }
}
