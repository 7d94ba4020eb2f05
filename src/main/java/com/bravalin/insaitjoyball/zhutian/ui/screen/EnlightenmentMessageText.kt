/*
 * Shows a status message inside a Column, coloring it jade when the text contains 成功 and cinnabar
 * otherwise.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
fun ColumnScope.EnlightenmentMessageText(msg: String) {
    // The color comes only from a substring test, so any message without 成功 is shown in cinnabar.
    Text(
        text = msg,
        style = InkTypography.bodyMedium,
        color = if (msg.contains("成功")) InkColors.jade else InkColors.cinnabar
    )
}
