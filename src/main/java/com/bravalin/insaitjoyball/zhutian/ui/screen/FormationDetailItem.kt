/*
 * Renders one formation effect as a bulleted line, with its base value scaled by level.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
internal fun FormationDetailItem(item: Map.Entry<String, Number>, levelBonus: Int) {
    // Each level above 1 adds 10% and the result keeps four decimals. For example, 0.05 at level 3
    // gives 0.05 × 1.2 = 0.06, while level 1 leaves the value unchanged.
    val value = Math.round(item.value.toDouble() * (1.0 + (levelBonus - 1) * 0.1) * 10000) / 10000.0
    Text(
        text = "· ${describeFormationEffect(item.key, value)}",
        style = InkTypography.bodySmall,
        color = InkColors.inkLight
    )
}
