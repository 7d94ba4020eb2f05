/*
 * Lays out a heading in labelMedium, then a 4 dp gap, then four bodySmall lines. Each line has its
 * own InkColors entry (cinnabar, jade, azure, purple), so color alone tells the lines apart.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * With the ColumnScope receiver, these Texts stack vertically only because the caller provides
 * column content, here the InkCard in FormationRulesCardItem.
 */
internal val FormationRulesContent: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "\u76f8\u514b\u89c4\u5219\u8bf4\u660e",
        style = InkTypography.labelMedium,
        color = InkColors.ink
    )
    Spacer(modifier = Modifier.height(4.dp))
    Text(
        text = "\u653b\u51fb\u9635\u514b\u5236\u8f85\u52a9\u9635",
        style = InkTypography.bodySmall,
        color = InkColors.cinnabar
    )
    Text(
        text = "\u8f85\u52a9\u9635\u514b\u5236\u9632\u5fa1\u9635",
        style = InkTypography.bodySmall,
        color = InkColors.jade
    )
    Text(
        text = "\u9632\u5fa1\u9635\u514b\u5236\u9677\u9631\u9635",
        style = InkTypography.bodySmall,
        color = InkColors.azure
    )
    Text(
        text = "\u9677\u9631\u9635\u514b\u5236\u653b\u51fb\u9635",
        style = InkTypography.bodySmall,
        color = InkColors.purple
    )
}
