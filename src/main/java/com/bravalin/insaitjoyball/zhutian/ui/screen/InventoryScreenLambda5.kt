package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

// Card content when no recipe has been obtained yet
internal val noRecipesContent: @Composable ColumnScope.() -> Unit = {
  Text(
    text = "尚未获得任何配方，请通过探索、秘境、妖王讨伐等途径获取",
    color = InkColors.inkLight,
    style = InkTypography.bodyMedium,
  )
}
