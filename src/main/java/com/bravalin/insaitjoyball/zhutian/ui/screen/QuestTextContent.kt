/*
 * Shows one piece of quest prompt text in the shared body style, colored by its wording.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * 操作提示：含“领取”时为翠色，否则为朱砂色
 */
@Composable
fun ColumnScope.QuestTextContent(text: String) {
    // The color test is a plain substring check, so any text containing 领取 anywhere turns jade.
    Text(
        text = text,
        style = InkTextStyles.bodyMedium,
        color = if (text.contains("领取")) InkColors.jade else InkColors.cinnabar
    )
}
