package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/** 段落标题：激活消耗 */
internal val FormationScreenLambda9: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "激活消耗",
        color = InkColors.ink,
        style = InkTypography.labelLarge
    )
}
