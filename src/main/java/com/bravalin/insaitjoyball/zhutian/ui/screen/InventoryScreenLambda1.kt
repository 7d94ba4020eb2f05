package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

// Card content shown while the bag is loading
internal val inventoryLoadingContent: @Composable ColumnScope.() -> Unit = {
  Text(
    text = "加载背包中..",
    color = InkColors.inkLight,
    style = InkTypography.bodyMedium,
  )
}
