/*
 * Shows the template bonus of a FengShuiDetail as a whole-number percentage in small jade text.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.material3.Text

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun TemplateBonusItem(fengShuiDetail: com.bravalin.insaitjoyball.zhutian.engine.cave.FengShuiDetail) {
    // The bonus is scaled by 100 and then cut to an integer, so a templateBonus of 0.1 shows as
    // +10%.
    Text(
        text = "建筑自带：+" + (fengShuiDetail.templateBonus * 100).toInt() + "%",
        style = InkTextStyles.bodySmall,
        color = InkColors.jade
    )
}
