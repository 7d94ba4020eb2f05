package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/** 说明文字 */
internal val FormationScreenLambda3: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "战斗中激活阵法可获得以下临时增益：",
        color = InkColors.inkLight,
        style = InkTypography.bodySmall
    )
}
