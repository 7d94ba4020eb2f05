/*
 * Draws one battle event line from items as small text whose colour depends on keywords found in
 * it.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
private fun LazyItemScope.DemonTowerBattleContent8ItemText(index: Int, items: List<String>) {
    // Reading items[index] fails when index is outside the list.
    val event = items[index]
    // Only the first matching branch applies, so order decides ties. For example, "连击攻击" hits the
    // 攻击 branch first and becomes azure instead of earth. Both 防御 and 攻击 map to azure, and text
    // with none of the keywords stays ink.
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
