/*
 * Renders the battle log line at index as small body text, coloured by which keyword the line
 * contains.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
private fun LazyItemScope.DemonTowerBattleContent4ItemText(index: Int, items: List<String>) {
    // The index must be valid for items, or this throws IndexOutOfBoundsException.
    val event = items[index]
    // Branches are tried top to bottom and the first match wins. For example, a line holding both
    // 击败 and 攻击 is jade, not azure, so reordering branches changes colours. Lines matching no
    // keyword fall back to the plain ink colour.
    val color = when {
        "击败" in event || "胜利" in event -> InkColors.jade
        "失败" in event -> InkColors.cinnabar
        "施展" in event || "技能" in event -> InkColors.purple
        "攻击" in event -> InkColors.azure
        "反击" in event || "连击" in event -> InkColors.earth
        "防御" in event || "护盾" in event -> InkColors.azure
        "回合" in event -> InkColors.inkLight
        "丹药" in event || "恢复" in event || "治疗" in event -> InkColors.jade
        "冷却" in event || "不足" in event -> InkColors.cinnabar
        else -> InkColors.ink
    }
    Text(
        text = event,
        color = color,
        style = InkTextStyles.bodySmall
    )
}
