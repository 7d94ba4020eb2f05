package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

/** 列表项：分隔线 */
internal val FormationScreenLambda6: @Composable LazyItemScope.() -> Unit = {
    InkDivider()
}
