/*
 * Renders one battle-log line as small body text, with its colour picked from the marker substring
 * the line contains.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * Row of the battle log list in BossBattleContent, coloured by the kind of entry.
 */
internal class BossBattleItemsContent(
    private val items: List<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Checks run in order and the first match wins, so a line holding both the first and
        // second markers is cinnabar; a line with no marker falls back to plain ink.
        val color = when {
            "击败" in item -> InkColors.cinnabar
            "使用" in item -> InkColors.azure
            "回合"
                in item -> InkColors.inkLight
            else -> InkColors.ink
        }
        androidx.compose.material3.Text(
            text = item,
            color = color,
            style = InkTypography.bodySmall,
        )
    }
}
