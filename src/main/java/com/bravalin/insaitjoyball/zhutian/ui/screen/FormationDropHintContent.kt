/*
 * Draws one line of fixed body text with InkTypography.bodySmall and InkColors.inkLight.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * The ColumnScope receiver means this can run only inside column content, such as the InkCard body
 * in FormationDropHintCardItem, where the text stacks with any siblings.
 */
internal val FormationDropHintContent: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "\u79d8\u5883\u6389\u843d\u6216\u574a\u5e02\u8d2d\u4e70\u53ef\u83b7\u5f97\u9635\u6cd5\u6b8b\u5377\uff0c\u6536\u96c6\u8db3\u591f\u6b8b\u5377\u53ef\u5b66\u4e60\u65b0\u9635\u6cd5",
        style = InkTypography.bodySmall,
        color = InkColors.inkLight
    )
}
