/*
 * Renders a status message in the medium body text style, with its colour chosen by what the
 * message contains.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
private fun SpiritBeastStatusText(text: String) {
    Text(
        text = text,
        style = InkTextStyles.bodyMedium,
        color = if (text.contains("\u6210\u529f") || text.contains("\u5f00\u5fc3"))
            InkColors.jade else InkColors.cinnabar
    )
}
