package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

// Card content for a category without items
internal val inventoryEmptyContent: @Composable ColumnScope.() -> Unit = {
  Text(
    text = "此分类下暂无物品",
    color = InkColors.inkLight,
    style = InkTypography.bodyMedium,
  )
}
