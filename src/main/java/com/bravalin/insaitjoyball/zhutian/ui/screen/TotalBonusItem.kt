/*
 * Shows the total feng shui bonus as a signed percentage with one decimal place, in bold, coloured
 * by its sign.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun TotalBonusItem(fengShuiDetail: com.bravalin.insaitjoyball.zhutian.engine.cave.FengShuiDetail) {
    val total =
        fengShuiDetail.total
    // Zero counts as positive and shows +0.0% in jade. A total of -0.05 gets its minus sign from
    // the format and shows -5.0% in cinnabar. The decimal separator follows the default locale.
    Text(
        text = "总风水加成：" + (if (total >= 0) "+" else "") + String.format(
            "%.1f",
            total * 100
        ) + "%",
        style = InkTextStyles.bodyMedium,
        color = if (total >= 0) InkColors.jade else InkColors.cinnabar,
        fontWeight = FontWeight.Bold
    )
}
