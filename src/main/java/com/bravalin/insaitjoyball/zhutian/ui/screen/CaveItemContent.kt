/*
 * Holds a fixed label list and, when invoked from a lazy list item with a position, draws the
 * label at that position as one styled Text.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// ══════════════════════════════════════════════════════════
// CaveItemContent — 列表项：朱砂色小字标签，后缀 " -4%"
// ══════════════════════════════════════════════════════════
class CaveItemContent(private val items: List<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or the lookup throws
        // IndexOutOfBoundsException.
        val label = items[index]
        // For the label "Moss", the text shown is "  Moss -4%", with two leading spaces.
        Text(
            text = "  $label -4%",
            color = InkColors.cinnabar,
            style = InkTextStyles.bodySmall
        )
    }
}
