/*
 * Renders one log line of a lazy list as a Compose Text. The colour comes from the first bracketed
 * tag the line contains, and any line containing "════" gets a bold small label style.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * Only items and index are read; scope is unused. An index outside 0 until items.size makes
 * items[index] throw IndexOutOfBoundsException.
 */
private class LogCardItemContent(private val items: List<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val line = items[index]
        // Colour each log line by its bracketed tag
        val color = when {
            // The branches are tested top to bottom, so the first match wins. For example, a line
            // containing both 【伤害】 and 【治疗】 gets cinnabar.
            line.contains("【伤害】") -> InkColors.cinnabar
            line.contains("【治疗】") -> InkColors.jade
            // This tag uses a literal ARGB colour instead of an InkColors entry.
            line.contains("【控制】") -> Color(0xFFCC8800)
            line.contains("【增益】") -> InkColors.azure
            line.contains("【消散】") -> InkColors.inkLight
            line.contains("【演武开始】") -> InkColors.gold
            line.contains("【演武结束】") -> InkColors.gold
            line.contains("【总伤害】") -> InkColors.cinnabar
            line.contains("【暴击次数】") -> InkColors.cinnabar
            line.contains("【最高单次】") -> InkColors.gold
            // The divider check is last, so a divider line that also holds a tag takes the tag's
            // colour but still gets the bold style.
            line.contains("════") -> InkColors.inkLight
            else -> InkColors.ink
        }
        Text(
            text = line,
            style = if (line.contains("════"))
                InkTypography.labelSmall.copy(fontWeight = FontWeight.Bold)
            else InkTypography.bodySmall,
            color = color
        )
    }
}
