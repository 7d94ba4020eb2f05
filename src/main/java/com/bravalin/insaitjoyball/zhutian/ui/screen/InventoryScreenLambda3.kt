package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

// Section header above the pill recipes
internal val pillSectionHeader: @Composable LazyItemScope.() -> Unit = {
  Text(
    text = "丹方",
    color = InkColors.gold,
    style = InkTypography.titleSmall,
  )
  Spacer(modifier = Modifier.height(4.dp))
}
