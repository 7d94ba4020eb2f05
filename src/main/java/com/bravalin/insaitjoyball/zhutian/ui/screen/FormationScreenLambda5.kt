package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/** 段落标题：增益效果 */
internal val FormationScreenLambda5: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "增益效果",
        color = InkColors.ink,
        style = InkTypography.labelLarge
    )
}
