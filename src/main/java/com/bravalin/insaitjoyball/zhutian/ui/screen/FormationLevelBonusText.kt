/*
 * Displays a formation's level bonus multiplier as one small text line inside a lazy list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

class FormationLevelBonusText(
    private val level: Int
) {
    @Composable
    fun LazyItemScope.Content() {
        // Each level above 1 adds 0.1, so level 1 gives 1.0 and level 4 gives 1.3; level 0 would
        // give 0.9.
        val multiplier = (level - 1) * 0.1 + 1.0
        Text(
            text = "等级加成：效果×${"%.1f".format(multiplier)}",
            style = InkTypography.bodySmall,
            color = InkColors.earth
        )
    }
}
