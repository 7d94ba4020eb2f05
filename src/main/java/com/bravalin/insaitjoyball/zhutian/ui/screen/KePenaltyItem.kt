/*
 * Shows the ke penalty of a FengShuiDetail as a whole-number percentage in small cinnabar text.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.material3.Text

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun KePenaltyItem(fengShuiDetail: com.bravalin.insaitjoyball.zhutian.engine.cave.FengShuiDetail) {
    // The minus sign is fixed text and the value is scaled by 100 before toInt, so a kePenalty of
    // 0.15 shows as -15%.
    Text(
        text = "五行相克：-" + (fengShuiDetail.kePenalty * 100).toInt() + "%",
        style = InkTextStyles.bodySmall,
        color = InkColors.cinnabar
    )
}
