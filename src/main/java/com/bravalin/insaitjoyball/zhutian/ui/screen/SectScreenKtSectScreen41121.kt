package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * Both words are searched anywhere in the text, so any message containing either one is coloured
 * jade.
 */
internal fun sectMessageContent(text: String): @Composable ColumnScope.() -> Unit = {
    // Messages about success or joining are shown in jade, all others in cinnabar.
    Text(
        text = text,
        color = if (!text.contains("成功") && !text.contains("加入")) InkColors.cinnabar else InkColors.jade,
        style = InkTextStyles.bodyMedium
    )
}
