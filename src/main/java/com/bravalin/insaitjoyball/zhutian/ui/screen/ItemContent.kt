package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.material3.Text

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * Row for label, indented two spaces with a fixed suffix: "A" shows "  A +8%".
 */
@Composable
fun ItemContent(label: String) {
    Text(
        text = "  " + label + " +8%",
        style = InkTextStyles.bodySmall,
        color = InkColors.jade
    )
}
