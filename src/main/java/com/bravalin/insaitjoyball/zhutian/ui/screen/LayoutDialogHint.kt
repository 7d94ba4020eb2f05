/*
 * Shows a hint in a lazy list item: pick slotCount to five positions for materials.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

private class LayoutDialogHint(
    private val slotCount: Int
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Text adds that each placed material costs one unit and combinations change the effect.
        Text(
            text = "选择${slotCount}~5个阵眼位置放置材料，每种材料消耗1个，不同组合产生不同效果",
            style = InkTypography.bodySmall,
            color = InkColors.inkLight
        )
    }
}
