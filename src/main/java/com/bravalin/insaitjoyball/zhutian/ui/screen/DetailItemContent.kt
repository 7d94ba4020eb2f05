/*
 * Renders the string at a given index as a small azure bullet line, callable as a composable item
 * body with a lazy item scope.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

private class DetailItemContent(
    private val items: List<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        Text(
            text = "· ${items[index]}",
            color = InkColors.azure,
            style = InkTextStyles.bodySmall
        )
    }
}
