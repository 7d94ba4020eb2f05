/*
 * Renders one task result line inside a Column and colors it by keyword: jade if the text contains
 * the words for success, claim or unlock, and cinnabar otherwise, so any failure text without them
 * shows cinnabar.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
private fun ColumnScope.TaskResultLine(text: String) {
    val bodyMedium = InkTextStyles.bodyMedium
    val color = if (text.contains("成功") || text.contains("领取") || text.contains("解锁")) {
        InkColors.jade
    } else {
        InkColors.cinnabar
    }
    Text(text = text, style = bodyMedium, color = color)
}
