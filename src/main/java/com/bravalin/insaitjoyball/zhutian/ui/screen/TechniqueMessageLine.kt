/*
 * Shows a technique message in a Column, in cinnabar when it contains the word for forgetting and
 * in jade for any other message.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
private fun ColumnScope.TechniqueMessageLine(msg: String) {
    Text(
        msg,
        style = InkTypography.bodyMedium,
        color = if (msg.contains("遗忘")) InkColors.cinnabar else InkColors.jade
    )
}
